/*
 * Helpers for Robolectric tests that open the app's screens in known states and read back what
 * they show. The player helper copies a track's audio files from the sample bucket into the app's
 * files directory, then opens MainActivity with that track's catalogue fields as intent extras.
 * The catalogue helper stores the returning-user prefs before the activity is built. The list
 * readers measure a RecyclerView very tall so all rows exist as child views, then match or join
 * the rows' TextView texts. Nearly every helper ends with idle(), which runs the main-looper tasks
 * that were posted during setup.
 */
package example.mediaplayer5.stanaudioplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import example.mediaplayer5.stanaudioplayer.Activities.NewFBRecycler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helpers: the app's prefs, the main looper, menu items, the player opened on a downloaded track,
 * the catalogue opened as a returning user, list rows by title, the network state and icons.
 */
public final class Screens {

    /**
     * Mode 0 is Context.MODE_PRIVATE, so this is the app's private prefs file "myPrefsFile".
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPrefsFile", 0);
    }

    /**
     * Runs the tasks already posted to the main looper, such as the child-added and auth-state
     * callbacks that the local Firebase replacements post. Without this call, a test would check
     * the screen before that data reaches it.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the menu the activity itself inflates. */
    public static void select(Activity activity, int itemId) {
        // Passing the activity's own onCreateOptionsMenu a RoboMenu fills it with the real items,
        // so findItem resolves the id. An id the menu lacks gives the activity a null item.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
        idle();
    }

    /**
     * MainActivity opened as the catalogue's row tap opens it: the track's extras from the sample
     * catalogue, its files copied from the sample bucket into the app's files dir.
     */
    public static ActivityController<MainActivity> player(String filename) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The catalogue is read from the same JSON file the Query replacement reads, under its
        // "VocalAndroidBeta" node. If the track is missing, the getJSONObject call on the next
        // line throws JSONException.
        JSONObject node = new JSONObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty("firebase.database.file", "stubs/data/database.json"))))).getJSONObject("VocalAndroidBeta");
        JSONObject track = node.getJSONObject(filename);
        // For example, filename "song" with filedirectory "dir/" copies bucket/dir/song0.m4a and
        // bucket/dir/song0NB.m4a to filesDir/song0.m4a and filesDir/song0NB.m4a. A suffix with no
        // file in the bucket is skipped.
        for (String suffix : new String[]{"0.m4a", "0NB.m4a"}) {
            File from = new File(System.getProperty("firebase.storage.dir", "stubs/data/bucket"),
                    track.getString("filedirectory") + filename + suffix);
            if (from.exists()) {
                Files.copy(from.toPath(), local(filename + suffix).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Granted before setup(), so the permission is already in place when onCreate runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Intent intent = new Intent(app, MainActivity.class);
        // Each pair is {extra name, track field}. Several names differ from their fields: tempo
        // comes from origtempo, key from origkey, and filelocation repeats filename. If a field is
        // missing, getString throws.
        String[][] extras = {{"title", "title"}, {"composer", "composer"}, {"collectionFB", "collectionFB"},
                {"tempo", "origtempo"}, {"filedirectory", "filedirectory"}, {"key", "origkey"}, {"filename", "filename"},
                {"hastransposefiles", "hastransposefiles"}, {"filelocation", "filename"}, {"hasnotebasher", "hasnotebasher"},
                {"pauseposition", "pauseposition"}, {"pausebar", "pausebar"}};
        for (String[] e : extras) {
            intent.putExtra(e[0], track.getString(e[1]));
        }
        intent.putExtra("loadfrom", "local");
        // setup() drives the activity through create, start and resume before the posted work is
        // idled.
        ActivityController<MainActivity> player = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return player;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static File local(String name) {
        return new File(app().getFilesDir(), name);
    }

    /** The catalogue opened as a returning user on the node that dbselected picks. */
    public static NewFBRecycler catalogue(int dbselected) {
        // commit() writes at once rather than in the background, so onCreate reads the onboarding
        // flag and the dbselected value.
        prefs().edit().putBoolean("onboardingDone", true).putInt("dbselected", dbselected).commit();
        NewFBRecycler activity = Robolectric.buildActivity(NewFBRecycler.class).setup().get();
        idle();
        return activity;
    }

    /** The list laid out tall enough for every row to be a child. */
    public static RecyclerView laidOut(Activity activity, int listId) {
        idle();
        RecyclerView list = activity.findViewById(listId);
        // An exact 1000 by 20000 pixel size lets the RecyclerView lay out every row as a child.
        // Rows beyond 20000 pixels would not be children, and the loops below would miss them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /** The list's rows as shown, each its fields' texts joined by "|". */
    public static List<String> rows(Activity activity, int listId, int... fields) {
        RecyclerView list = laidOut(activity, listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int field : fields) {
                // With fields title and composer, a row becomes "Title|Composer". The separator
                // goes only between texts. Each field id must name a TextView inside the row, or
                // the cast or getText fails.
                row.append(row.length() > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(field)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    public static List<String> titles(Activity catalogue) {
        return rows(catalogue, R.id.list, R.id.titleNew);
    }

    public static View row(Activity activity, int listId, int titleId, String title) {
        RecyclerView list = laidOut(activity, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares the TextView's CharSequence by content, so styled text still
            // matches a plain String.
            if (title.contentEquals(((TextView) row.findViewById(titleId)).getText())) {
                return row;
            }
        }
        // fail throws AssertionError, so the null return is never reached.
        fail("no row " + title);
        return null;
    }

    public static View catalogueRow(Activity activity, String title) {
        return row(activity, R.id.list, R.id.titleNew, title);
    }

    public static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both mobile and Wi-Fi get the same state, so the app reads the same answer whichever
            // network type it queries. The arguments are the detailed state, type, subtype 0,
            // available, and the coarse state.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
        }
    }

    public static int iconOf(View view) {
        // Returns the drawable resource id the view's background was inflated from, letting tests
        // compare it with an R.drawable id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
