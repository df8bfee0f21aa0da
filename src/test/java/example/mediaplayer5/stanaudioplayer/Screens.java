package example.mediaplayer5.stanaudioplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Test helpers: the app's prefs, the main looper, menu items and the player opened on a downloaded track. */
public final class Screens {

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPrefsFile", 0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the menu the activity itself inflates. */
    public static void select(Activity activity, int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
        idle();
    }

    /** MainActivity on "Caro mio ben", downloaded from the sample bucket, as the catalogue opens it. */
    public static ActivityController<MainActivity> player() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Files.copy(Paths.get("stubs/data/bucket/Vocal/caromioben0.m4a"), app.getFilesDir().toPath().resolve("caromioben0.m4a"),
                StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(app, MainActivity.class).putExtra("title", "Caro mio ben").putExtra("composer", "Giordani")
                .putExtra("tempo", "60").putExtra("key", "Eb").putExtra("filename", "caromioben").putExtra("filedirectory", "Vocal/")
                .putExtra("pauseposition", "0").putExtra("pausebar", "0");
        ActivityController<MainActivity> player = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return player;
    }
}
