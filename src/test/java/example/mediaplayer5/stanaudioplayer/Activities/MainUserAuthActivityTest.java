package example.mediaplayer5.stanaudioplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import example.mediaplayer5.stanaudioplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainUserAuthActivityTest {

    @Before
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void launcherShowsTheSignInForm() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainUserAuthActivity.class.getName(), launch.getComponent().getClassName());

        MainUserAuthActivity activity = Robolectric.buildActivity(MainUserAuthActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        for (int id : new int[]{R.id.loginEmailEt, R.id.loginPasswordEt, R.id.loginbuttonEt, R.id.loginprefsRadioGroup}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.loginprefsvocaldbButton)).isChecked());
        assertTrue(!activity.isFinishing());
    }
}
