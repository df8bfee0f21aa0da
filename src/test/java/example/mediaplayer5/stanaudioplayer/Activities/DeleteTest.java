/*
 * Robolectric tests that a downloaded track can be deleted from the catalogue, the File menu and
 * the post list, and that each screen updates its row afterwards. Every test first copies stub
 * audio into local storage with downloaded, so the screen finds the track on disk, and then
 * presses the screen's buttons. The catalogue and the File menu ask for confirmation in a dialog,
 * which confirmDelete answers. The post list deletes on a single tap.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import static example.mediaplayer5.stanaudioplayer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import example.mediaplayer5.stanaudioplayer.Data.DatabaseHandler;
import example.mediaplayer5.stanaudioplayer.FileMenu;
import example.mediaplayer5.stanaudioplayer.Model.TrackListModel;
import example.mediaplayer5.stanaudioplayer.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    /**
     * Copies the stub object to the path local gives for it and returns that file. Files.copy
     * without REPLACE_EXISTING throws if the target already exists, so each object can be set up
     * only once per test.
     */
    private static File downloaded(String object) throws Exception {
        Files.copy(Paths.get("stubs/data/bucket/Vocal", object), local(object).toPath());
        return local(object);
    }

    /**
     * Assumes the click opened a dialog holding a view with id answer. Otherwise getLatestDialog
     * or findViewById yields null and the second click throws.
     */
    private static void confirmDelete(View button, int answer) {
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
    }

    @Test
    public void catalogueInfoButtonDeletesAfterConfirmation() throws Exception {
        File track = downloaded("vaccai10.m4a");
        File vocalLine = downloaded("vaccai10NB.m4a");
        NewFBRecycler catalogue = catalogue(1);
        // Registered after the catalogue is built, so the storage text checked at the end must be
        // recomputed during the delete. With Robolectric's 4096-byte blocks, 2560 available blocks
        // make 10,485,760 bytes, shown as 10MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 5000, 2560);
        View row = catalogueRow(catalogue, "Vaccai Lesson 1");
        View info = row.findViewById(R.id.infoButtonNew);
        View save = row.findViewById(R.id.saveButtonNew);
        assertEquals(R.drawable.ic_newdone, iconOf(save));

        // Answering No must keep the file; the same info button then opens a new dialog for Yes.
        confirmDelete(info, R.id.noButton);
        assertTrue(track.exists());
        confirmDelete(info, R.id.yesButton);
        assertEquals("'Vaccai Lesson 1' deleted from internal storage", ShadowToast.getTextOfLatestToast());
        assertFalse(track.exists());
        assertFalse(vocalLine.exists());
        assertEquals(View.INVISIBLE, info.getVisibility());
        assertNotEquals(R.drawable.ic_newdone, iconOf(save));
        assertEquals("Available Internal Storage: 10MB", ((TextView) catalogue.findViewById(R.id.storagespaceID)).getText().toString());
    }

    @Test
    public void fileMenuDeleteButtonDeletesAfterConfirmation() throws Exception {
        File track = downloaded("vaccai10.m4a");
        File vocalLine = downloaded("vaccai10NB.m4a");
        // FileMenu lists tracks from the database, so the row is inserted before the activity is
        // built. Its title is the text that row looks for.
        new DatabaseHandler(app()).addTrack(new TrackListModel("Vaccai Lesson 1", "Vaccai", "C", "80", "Vocal/", "Free Tracks", "vaccai1", "no", "yes", "0", "0", 0));
        FileMenu menu = Robolectric.buildActivity(FileMenu.class).setup().get();
        View row = row(menu, R.id.recyclerViewID, R.id.titleDB, "Vaccai Lesson 1");
        View delete = row.findViewById(R.id.deleteButtonDB);

        confirmDelete(delete, R.id.yesButton);
        assertEquals("'Vaccai Lesson 1' deleted from internal storage", ShadowToast.getTextOfLatestToast());
        assertFalse(track.exists());
        assertFalse(vocalLine.exists());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.saveButtonDB).getVisibility());
    }

    @Test
    public void postListInfoButtonDeletes() throws Exception {
        File track = downloaded("nelcorpiu0.m4a");
        PostListActivity posts = Robolectric.buildActivity(PostListActivity.class).setup().get();
        idle();
        View row = row(posts, R.id.recyclerView, R.id.postTitleList, "Nel cor piu");
        View info = row.findViewById(R.id.infoButtonPR);
        assertEquals(R.drawable.ic_play_arrow, iconOf(row.findViewById(R.id.saveButtonPR)));

        // No confirmation dialog is answered here. The toast names the track by its filename
        // without the 0.m4a suffix.
        info.performClick();
        assertEquals("File nelcorpiu deleted from internal storage", ShadowToast.getTextOfLatestToast());
        assertFalse(track.exists());
        assertEquals(View.INVISIBLE, info.getVisibility());
        assertEquals(R.mipmap.baseline_cloud_download_black_18dp, iconOf(row.findViewById(R.id.saveButtonPR)));
    }
}
