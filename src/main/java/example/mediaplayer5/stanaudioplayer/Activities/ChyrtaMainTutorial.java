/*
 * Shows a five-page swipeable tutorial of the player's features through the onboarding library's
 * activity. onCreate builds the pages, styles them, hands the list to the base class, and then
 * sets up the buttons. The skip button is hidden, and both the skip and finish handlers close the
 * activity with finish().
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import android.os.Bundle;
import android.view.View;

import com.chyrta.onboarder.OnboarderActivity;
import com.chyrta.onboarder.OnboarderPage;

import example.mediaplayer5.stanaudioplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ChyrtaMainTutorial extends OnboarderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This list is handed to the base class as a whole. The add calls further down set its
        // order.
        List<OnboarderPage> onboarderPages = new ArrayList<>();
        // Each page takes a title, a description and a drawable resource id for its picture. The
        // two string pieces are joined with "+", so the leading space on the second piece is what
        // separates the sentences.
        OnboarderPage onboarderPage1 = new OnboarderPage("Tempo and Pitch", "Alter the tempo and pitch to suit you!" +
                " Find the right speed and range for your voice or slow down a difficult passage to practise", R.drawable.pic_playercard1);
        OnboarderPage onboarderPage2 = new OnboarderPage("Notebasher", "Click to hear how the solo line fits" +
                " with the accompaniment with the Notebasher function", R.drawable.pic_playercard2);
        // The "\n" breaks put each numbered step of the repeat instructions on its own line of the
        // description.
        OnboarderPage onboarderPage3 = new OnboarderPage("Repeats", "As the track is playing:" +
                "\n1. Click to set your start position" +
                "\n2. Click again to set your end position" +
                "\n3. Toggle the repeat on or off", R.drawable.pic_playercard3);
        OnboarderPage onboarderPage4 = new OnboarderPage("Cadenza", "Some tracks will pause automatically at certain points to allow you to do your own thing!" +
                " When you're ready for the accompaniment to jump back in just press the play button", R.drawable.pic_playercard4);
        OnboarderPage onboarderPage5 = new OnboarderPage("Combine all the functions!", "Slow it down, turn on the Notebasher and set a loop to learn a difficult section quickly and efficiently", R.drawable.pic_playercard5);

        // Title, description and background colors
        onboarderPage1.setTitleColor(R.color.black);
        // All five pages get the same title, description and background colours. The setters
        // receive R.color resource ids, not packed colour values.
        onboarderPage2.setTitleColor(R.color.black);
        onboarderPage3.setTitleColor(R.color.black);
        onboarderPage4.setTitleColor(R.color.black);
        onboarderPage5.setTitleColor(R.color.black);
        onboarderPage1.setDescriptionColor(R.color.white);
        onboarderPage2.setDescriptionColor(R.color.white);
        onboarderPage3.setDescriptionColor(R.color.white);
        onboarderPage4.setDescriptionColor(R.color.white);
        onboarderPage5.setDescriptionColor(R.color.white);
        onboarderPage1.setBackgroundColor(R.color.RIAMBlue);
        onboarderPage2.setBackgroundColor(R.color.RIAMBlue);
        onboarderPage3.setBackgroundColor(R.color.RIAMBlue);
        onboarderPage4.setBackgroundColor(R.color.RIAMBlue);
        onboarderPage5.setBackgroundColor(R.color.RIAMBlue);

        // Add your pages to the list
        onboarderPages.add(onboarderPage1);
        // Pages go into the list in the order 1 to 5. All pages must be added before the list is
        // passed to setOnboardPagesReady below.
        onboarderPages.add(onboarderPage2);
        onboarderPages.add(onboarderPage3);
        onboarderPages.add(onboarderPage4);
        onboarderPages.add(onboarderPage5);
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
        // The base class's skip handling runs first, and then the tutorial is closed.
        super.onSkipButtonPressed();
        finish();
    }

    @Override
    public void onFinishButtonPressed() {
        // Unlike the skip handler, this does not call super. Finishing only closes the activity.
        finish();
    }
}
