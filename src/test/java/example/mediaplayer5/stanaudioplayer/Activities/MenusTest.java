/*
 * Checks that the player and the catalogue offer the same options menu, differing only in support
 * address, app name in the subject and tutorial screen; the post list's tutorial item opens
 * UserPrefs instead. checkMenu selects each item in turn and pops the intent it started, so each
 * item must start exactly one activity and be checked in the order listed. The Cadenza item
 * toggles the ppdisabled preference and reports the new state in a toast.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import static example.mediaplayer5.stanaudioplayer.Screens.prefs;
import static example.mediaplayer5.stanaudioplayer.Screens.select;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import example.mediaplayer5.stanaudioplayer.MainActivity;
import example.mediaplayer5.stanaudioplayer.R;
import example.mediaplayer5.stanaudioplayer.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Test
    public void playerMenu() throws Exception {
        // Written before the player is built, so the screen already sees it when it starts.
        prefs().edit().putBoolean("tutorialDone", true).commit();
        ActivityController<MainActivity> player = Screens.player("caromioben");
        checkMenu(player.get(), "support@backing-tracks.example", "Backing Tracks", ChyrtaMainTutorial.class);
        // destroy drives the player to onDestroy so it does not keep running after the test.
        player.destroy();
    }

    @Test
    public void catalogueMenu() {
        prefs().edit().putBoolean("onboardingDone", true).commit();
        checkMenu(Robolectric.buildActivity(NewFBRecycler.class).setup().get(), "support@app.example", "Sample App", ChyrtaOnboarder.class);
    }

    @Test
    public void postListTutorialItemOpensUserPrefs() {
        FirebaseAuth.getInstance().signOut();
        PostListActivity list = Robolectric.buildActivity(PostListActivity.class).setup().get();
        select(list, R.id.showTutorial);
        assertEquals(UserPrefs.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The ppdisabled checks assume the preference starts unset: the first select turns it on with
     * the disabled toast, and the second turns it off with the enabled toast.
     */
    private static void checkMenu(Activity activity, String address, String app, Class<?> tutorial) {
        select(activity, R.id.contact);
        Intent mail = email(activity, address);
        assertEquals(app + " enquiry (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        select(activity, R.id.requestATrack);
        mail = email(activity, address);
        assertEquals(app + " track request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I would like to request the following track (Android): ", mail.getStringExtra(Intent.EXTRA_TEXT));

        // items and screens run in parallel: index i pairs a menu item with the screen it must
        // open.
        int[] items = {R.id.about, R.id.privacy_policy, R.id.tsandcs, R.id.showTutorial};
        Class<?>[] screens = {NewAbout.class, NewPrivacyPolicy.class, NewTermsAndConditions.class, tutorial};
        for (int i = 0; i < items.length; i++) {
            select(activity, items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        select(activity, R.id.ppdisabled);
        assertTrue(prefs().getBoolean("ppdisabled", false));
        assertEquals("Cadenza function disabled", ShadowToast.getTextOfLatestToast());
        select(activity, R.id.ppdisabled);
        assertFalse(prefs().getBoolean("ppdisabled", true));
        assertEquals("Cadenza function enabled", ShadowToast.getTextOfLatestToast());

        select(activity, R.id.cancelSubscription);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=$sku&package=$packageName", link.getDataString());
    }

    /**
     * Pops the next started intent, which must be a chooser, and unwraps the mail intent inside
     * it; the mail must have address as its only recipient.
     */
    private static Intent email(Activity activity, String address) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Choose an email client", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{address}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        return mail;
    }
}
