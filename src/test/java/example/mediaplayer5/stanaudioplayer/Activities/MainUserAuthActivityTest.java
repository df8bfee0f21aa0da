/*
 * Tests the sign-in screen against FirebaseAuth. With both fields filled, the user is signed in
 * and greeted with a toast, NewFBRecycler is started and the form finishes. A user who is already
 * signed in skips the form, and an empty field starts nothing. The radio group stores the chosen
 * catalogue as dbselected, which both the form and NewFBRecycler read when they are built. signOut
 * runs before every test so each one starts with no current user.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import example.mediaplayer5.stanaudioplayer.R;
import example.mediaplayer5.stanaudioplayer.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainUserAuthActivityTest {

    @Before
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void launcherShowsTheSignInForm() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so this shows the sign-in screen is the
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainUserAuthActivity.class.getName(), launch.getComponent().getClassName());

        MainUserAuthActivity activity = Robolectric.buildActivity(MainUserAuthActivity.class, launch).setup().get();
        Screens.idle();

        for (int id : new int[]{R.id.loginEmailEt, R.id.loginPasswordEt, R.id.loginbuttonEt, R.id.loginprefsRadioGroup}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // With no stored choice, the vocal catalogue button starts checked.
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.loginprefsvocaldbButton)).isChecked());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void loginWithEmailAndPasswordOpensTheCatalogue() {
        MainUserAuthActivity activity = Robolectric.buildActivity(MainUserAuthActivity.class).setup().get();
        Screens.idle();
        ((EditText) activity.findViewById(R.id.loginEmailEt)).setText("singer@example.org");
        ((EditText) activity.findViewById(R.id.loginPasswordEt)).setText("secret");
        activity.findViewById(R.id.loginbuttonEt).performClick();
        // Idling lets the sign-in task finish and its listener start the catalogue before the
        // checks run.
        Screens.idle();

        assertEquals("singer@example.org", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // showedToast searches every toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast("Signed in"));
        assertEquals(NewFBRecycler.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second poll that finds nothing shows exactly one activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyFieldDoesNothing() {
        MainUserAuthActivity activity = Robolectric.buildActivity(MainUserAuthActivity.class).setup().get();
        Screens.idle();
        // Each pass clears both fields and fills one: first only the email, then only the
        // password. Neither pass may sign in.
        for (int filled : new int[]{R.id.loginEmailEt, R.id.loginPasswordEt}) {
            ((EditText) activity.findViewById(R.id.loginEmailEt)).setText("");
            ((EditText) activity.findViewById(R.id.loginPasswordEt)).setText("");
            ((EditText) activity.findViewById(filled)).setText("x");
            activity.findViewById(R.id.loginbuttonEt).performClick();
            Screens.idle();
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSignedInUserSkipsTheForm() {
        // Signs in before the screen is built, so the screen finds a current user as it starts.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("singer@example.org", "secret");
        MainUserAuthActivity activity = Robolectric.buildActivity(MainUserAuthActivity.class).setup().get();
        Screens.idle();
        assertEquals(NewFBRecycler.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theChosenCatalogueIsSavedAndShown() {
        MainUserAuthActivity activity = Robolectric.buildActivity(MainUserAuthActivity.class).setup().get();
        // The horn button stores 2; a second form built afterwards reads the stored value back and
        // checks that button.
        activity.findViewById(R.id.loginprefshorndbButton).performClick();
        SharedPreferences prefs = Screens.prefs();
        assertEquals(2, prefs.getInt("dbselected", 0));
        MainUserAuthActivity again = Robolectric.buildActivity(MainUserAuthActivity.class).setup().get();
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.loginprefshorndbButton)).isChecked());
        assertEquals(2, prefs.getInt("dbselected", 0));

        prefs.edit().putBoolean("onboardingDone", true).commit();
        NewFBRecycler catalogue = Robolectric.buildActivity(NewFBRecycler.class).setup().get();
        // The first title matches the one dbselectedPicksTheNode expects for node 2.
        assertEquals("[Horn Concerto No 3, Romance]", Screens.titles(catalogue).toString());
    }
}
