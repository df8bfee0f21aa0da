/*
 * Shows a seven-page introduction to the accompaniment app through the onboarding library's
 * activity. The pages cover purchasing, grade selection, favourites, track status and
 * subscriptions. onCreate builds the pages, gives every one the same colours, passes them to the
 * base class in order, hides the skip button and renames the finish button. Both the skip and
 * finish handlers simply close the activity with finish().
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import android.os.Bundle;
import android.view.View;

import com.chyrta.onboarder.OnboarderActivity;
import com.chyrta.onboarder.OnboarderPage;

import example.mediaplayer5.stanaudioplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ChyrtaOnboarder extends OnboarderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class receives this list once it is filled below. Its order is the order of the
        // add calls.
        List<OnboarderPage> onboarderPages = new ArrayList<>();

        // Create the pages
        OnboarderPage onboarderPage1 = new OnboarderPage("RIAM Accompaniments", "Download the accompaniments" +
                " to your vocal exam pieces and practise in your own time. You can adjust the speed and pitch to suit your preference", R.drawable.pic_riamlogo);
        // The description is built from three joined literals. Each continuation starts with a
        // space so the sentences do not run together.
        OnboarderPage onboarderPage2 = new OnboarderPage("Downloading is easy!", "Click on a track to see the purchase options." +
                " You can purchase syllabus tracks individually to keep or you may purchase a monthly subscription which unlocks all" +
                " tracks, including requests. All purchases transfer across Android devices", R.drawable.pic_onboardingcard2);
        // This page gets its picture from a drawable resource, like every other page.
        OnboarderPage onboarderPage3 = new OnboarderPage("Select your grade", "Select 'Free Tracks' to sample the app and access the List C exercises", R.drawable.pic_onboardingcard3);
        OnboarderPage onboarderPage4 = new OnboarderPage("Favourites",
                "Click the stars to add to and manage your favourite tracks", R.drawable.pic_onboardingcard4);
        OnboarderPage onboarderPage5 = new OnboarderPage("Available tracks",
                "The icons on the left show the status of each track. Purchased tracks may be deleted from your device to save space and may be re-downloaded at any time", R.drawable.pic_onboardingcard5);
        OnboarderPage onboarderPage6 = new OnboarderPage("Manage your subscription",
                "You may cancel your subscription at any time. Contact us to request a track if it's not on the syllabus", R.drawable.pic_onboardingcard6);
        // This last page has an empty title, so only its description and picture carry content.
        OnboarderPage onboarderPage7 = new OnboarderPage("",
                "Make sure to book your accompanist! This app is primarily a practise tool but may be used in online RIAM exam submissions if finding an accompanist is not an option", R.drawable.pianopic);

        // Title, description and background colors
        onboarderPage1.setTitleColor(R.color.black);
        // Every page uses the same three colours: black titles, white descriptions and the
        // RIAMBlue background. All of them are passed as R.color resource ids.
        onboarderPage2.setTitleColor(R.color.black);
        onboarderPage3.setTitleColor(R.color.black);
        onboarderPage4.setTitleColor(R.color.black);
        onboarderPage5.setTitleColor(R.color.black);
        onboarderPage6.setTitleColor(R.color.black);
        onboarderPage7.setTitleColor(R.color.black);
        onboarderPage1.setDescriptionColor(R.color.white);
        onboarderPage2.setDescriptionColor(R.color.white);
        onboarderPage3.setDescriptionColor(R.color.white);
        onboarderPage4.setDescriptionColor(R.color.white);
        onboarderPage5.setDescriptionColor(R.color.white);
        onboarderPage6.setDescriptionColor(R.color.white);
        onboarderPage7.setDescriptionColor(R.color.white);
        onboarderPage1.setBackgroundColor(R.color.RIAMBlue);
        onboarderPage2.setBackgroundColor(R.color.RIAMBlue);
        onboarderPage3.setBackgroundColor(R.color.RIAMBlue);
        onboarderPage4.setBackgroundColor(R.color.RIAMBlue);
        onboarderPage5.setBackgroundColor(R.color.RIAMBlue);
        onboarderPage6.setBackgroundColor(R.color.RIAMBlue);
        onboarderPage7.setBackgroundColor(R.color.RIAMBlue);

        // Add your pages to the list
        onboarderPages.add(onboarderPage1);
        // The seven pages are added as 1 to 7. Adding a new page means creating it, colouring it
        // and adding it here, all before setOnboardPagesReady is called.
        onboarderPages.add(onboarderPage2);
        onboarderPages.add(onboarderPage3);
        onboarderPages.add(onboarderPage4);
        onboarderPages.add(onboarderPage5);
        onboarderPages.add(onboarderPage6);
        onboarderPages.add(onboarderPage7);
        // And pass them to the Activity
        setOnboardPagesReady(onboarderPages);

        //  it will hide "Skip" button
        setSkipButtonHidden();
        //  it will change "Finish" text on last page
        setFinishButtonTitle("Get Started");
        //  it will set the visibility of divider between buttons
        setDividerVisibility(View.GONE);
        //  this method will set the height of the divider
        setDividerHeight(2);


    }

    @Override
    public void onSkipButtonPressed() {
        // Base-class skip handling runs before the activity closes.
        super.onSkipButtonPressed();
        finish();
    }

    @Override
    public void onFinishButtonPressed() {
        // No super call is made here. The finish button only closes the activity.
        finish();
    }
}
