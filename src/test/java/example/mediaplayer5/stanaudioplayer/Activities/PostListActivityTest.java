/*
 * Tests PostListActivity, the list of tracks read from the database. Tapping a row opens the
 * player with extras whose loadfrom is FB. Once a local copy exists, the row shows its info button
 * and the save button plays that copy. Also covered are a failed download against an empty bucket,
 * rows that stay unique after the screen restarts, and the three sort buttons over a database file
 * supplied through the firebase.database.file property.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import example.mediaplayer5.stanaudioplayer.MainActivity;
import example.mediaplayer5.stanaudioplayer.R;
import example.mediaplayer5.stanaudioplayer.Screens;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostListActivityTest {

    /**
     * Reads the title text of each row in recyclerView, in list order.
     */
    private static List<String> titles(PostListActivity activity) {
        return Screens.rows(activity, R.id.recyclerView, R.id.postTitleList);
    }

    @Test
    public void rowsOpenThePlayerWithTheExtrasItParses() throws Exception {
        PostListActivity activity = Robolectric.buildActivity(PostListActivity.class).setup().get();
        assertEquals("[Nel cor piu, An die Musik, Vaccai Lesson 2]", titles(activity).toString());
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        // Child 1 is An die Musik; its extras are joined with bars so one comparison checks them
        // all.
        list.getChildAt(1).performClick();
        Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
        assertEquals("andiemusik|64|0|FB", extras.getString("filename") + "|" + extras.getString("tempo") + "|"
                + extras.getString("pauseposition") + "|" + extras.getString("loadfrom"));

        // A downloaded track: the save button plays the local copy.
        Files.copy(Paths.get("stubs/data/bucket/Vocal/nelcorpiu0.m4a"), new File(activity.getFilesDir(), "nelcorpiu0.m4a").toPath());
        Screens.prefs().edit().putBoolean("tutorialDone", true).commit();
        // A normal permission, granted at install on a device.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Rebinding makes the row check the disk again and find the copied file.
        list.getAdapter().notifyDataSetChanged();
        // The returned titles are not needed; the call only reads the list again before its
        // children are checked.
        titles(activity);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.infoButtonPR).getVisibility());
        list.getChildAt(0).findViewById(R.id.saveButtonPR).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("nelcorpiu", play.getStringExtra("filename"));
        MainActivity player = Robolectric.buildActivity(MainActivity.class, play).setup().get();
        // The player built from that intent shows tempo 96 for nelcorpiu and stores nelcorpiu as
        // the current filename.
        assertEquals("Tempo MM = 96", ((TextView) player.findViewById(R.id.tv_tempo)).getText().toString());
        assertEquals("nelcorpiu", Screens.prefs().getString("currentFilename", null));
        player.finish();

        // The row bound again once the copy is gone loses its delete button.
        activity.deleteFile("nelcorpiu0.m4a");
        list.getAdapter().notifyDataSetChanged();
        titles(activity);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.infoButtonPR).getVisibility());
    }

    @Test
    public void aFailedDownloadClosesTheDialogAndSaysSo() throws Exception {
        // A new empty directory as bucket makes every download fail; finally clears the property
        // whatever the outcome.
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("bucket").toString());
        try {
            PostListActivity activity = Robolectric.buildActivity(PostListActivity.class).setup().get();
            View row = Screens.row(activity, R.id.recyclerView, R.id.postTitleList, "An die Musik");
            row.findViewById(R.id.saveButtonPR).performClick();
            Screens.idle();
            assertEquals("Error downloading andiemusik", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // A row tapped after the list was rebuilt has no position and is ignored.
            activity.findViewById(R.id.listbyTitleID).performClick();
            row.performClick();
            row.findViewById(R.id.saveButtonPR).performClick();
        } finally {
            System.clearProperty("firebase.storage.dir");
        }
    }

    @Test
    public void returningToTheListShowsEachTrackOnce() {
        ActivityController<PostListActivity> list = Robolectric.buildActivity(PostListActivity.class).setup();
        // Stopping and restarting runs the start hooks again, yet the list must still hold three
        // titles, not a second copy.
        list.pause().stop().restart().resume();
        assertEquals("[Nel cor piu, An die Musik, Vaccai Lesson 2]", titles(list.get()).toString());
    }

    @Test
    public void listByButtonsOrderTheList() throws Exception {
        File tree = File.createTempFile("database", ".json");
        // Three Vocal entries keyed a, b and c, each with the title, collectionFB and composer
        // fields the sort buttons use.
        Files.write(tree.toPath(), ("{\"Vocal\":{"
                + "\"a\":{\"title\":\"Sonata\",\"collectionFB\":\"Grade 2\",\"composer\":\"Albinoni\"},"
                + "\"b\":{\"title\":\"Aria\",\"collectionFB\":\"Grade 3\",\"composer\":\"Vivaldi\"},"
                + "\"c\":{\"title\":\"Minuet\",\"collectionFB\":\"Grade 1\",\"composer\":\"Handel\"}}}").getBytes());
        System.setProperty("firebase.database.file", tree.getPath());
        try {
            PostListActivity activity = Robolectric.buildActivity(PostListActivity.class).setup().get();
            // Worked order: by title it is Aria, Minuet, Sonata. By collection, Grade 1, 2, 3
            // gives Minuet, Sonata, Aria. By composer, Albinoni, Handel, Vivaldi gives Sonata,
            // Minuet, Aria, which is also the order first shown.
            assertEquals("[Sonata, Minuet, Aria]", titles(activity).toString());
            activity.findViewById(R.id.listbyTitleID).performClick();
            assertEquals("[Aria, Minuet, Sonata]", titles(activity).toString());
            activity.findViewById(R.id.listbyCollectionID).performClick();
            assertEquals("[Minuet, Sonata, Aria]", titles(activity).toString());
            activity.findViewById(R.id.listbyComposerID).performClick();
            assertEquals("[Sonata, Minuet, Aria]", titles(activity).toString());

            activity.findViewById(R.id.toDownloadedFilesButton).performClick();
            assertEquals(NewFBRecycler.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Cleared and deleted in finally, so a failed assertion leaves no database file behind
            // for later tests.
            System.clearProperty("firebase.database.file");
            tree.delete();
        }
    }
}
