/*
 * Robolectric tests of downloading tracks from the catalogue, the File menu and the DownloadFile
 * screen. They check the local copies, the progress dialog, the toasts and the player intent that
 * follows a success. Storage objects are read from the directory named by the firebase.storage.dir
 * system property, which some tests point at an empty temporary folder or straight at the stub
 * Vocal folder. restoreBucket puts back the value captured when the test instance was made.
 * confirmDownload answers the Download alert and idles, so the download has finished before
 * anything is asserted.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import static example.mediaplayer5.stanaudioplayer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import example.mediaplayer5.stanaudioplayer.FileMenu;
import example.mediaplayer5.stanaudioplayer.MainActivity;
import example.mediaplayer5.stanaudioplayer.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * A new empty folder for each test, removed afterwards, stands for a bucket holding no
     * objects.
     */
    @Rule
    public TemporaryFolder emptyBucket = new TemporaryFolder();
    /**
     * JUnit builds a new instance for each test, so this holds the value the property had before
     * that test's body changed it.
     */
    private final String bucket = System.getProperty("firebase.storage.dir");

    @After
    public void restoreBucket() {
        // System.setProperty throws NullPointerException for a null value, so a missing original
        // must be cleared instead.
        if (bucket == null) {
            System.clearProperty("firebase.storage.dir");
        } else {
            System.setProperty("firebase.storage.dir", bucket);
        }
    }

    // Taps the row, answers the "Download" confirmation with OK and lets the download run.
    private static void confirmDownload(View row) {
        row.performClick();
        // The cast throws if the latest dialog is not an appcompat AlertDialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download", ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued work so the download callbacks have completed before the caller asserts.
        idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks one launch, in
     * order.
     */
    private static void assertPlayerOpened(Activity from, String filename, String hasnotebasher) {
        Intent player = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(filename, player.getStringExtra("filename"));
        assertEquals(hasnotebasher, player.getStringExtra("hasnotebasher"));
        assertEquals("local", player.getStringExtra("loadfrom"));
    }

    @Test
    public void freeTrackFromCatalogueDownloadsBothFilesAndOpensPlayer() {
        NewFBRecycler catalogue = catalogue(1);
        View row = catalogueRow(catalogue, "Vaccai Lesson 1");
        confirmDownload(row);
        // The latest dialog is no longer the confirmation but the progress dialog shown for the
        // download.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertEquals("Downloaded 100%...", shadowOf(progress).getMessage().toString());
        // Equal byte lengths show that both the main object and its NB companion were copied
        // whole.
        for (String object : new String[]{"vaccai10.m4a", "vaccai10NB.m4a"}) {
            assertEquals(new File("stubs/data/bucket/Vocal", object).length(), local(object).length());
        }
        assertPlayerOpened(catalogue, "vaccai1", "yes");
        assertEquals(R.drawable.ic_newdone, iconOf(row.findViewById(R.id.saveButtonNew)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.infoButtonNew).getVisibility());
    }

    @Test
    public void fileMenuRowDownloadsPurchasedTrackButNotUnpaidOne() {
        // Marks only Caro mio ben as bought; Dido's Lament, starred too, stays unpaid.
        prefs().edit().putBoolean("com.ra.vocal.caromiobenpurchased", true).commit();
        NewFBRecycler catalogue = catalogue(1);
        catalogueRow(catalogue, "Caro mio ben").findViewById(R.id.favouriteButtonNew).performClick();
        catalogueRow(catalogue, "Dido's Lament").findViewById(R.id.favouriteButtonNew).performClick();
        catalogue.findViewById(R.id.viewFavourites).performClick();
        // FileMenu is built from the intent the favourites button started, so it gets whatever
        // extras that button set.
        FileMenu menu = Robolectric.buildActivity(FileMenu.class, shadowOf(catalogue).getNextStartedActivity()).setup().get();

        confirmDownload(row(menu, R.id.recyclerViewID, R.id.titleDB, "Dido's Lament"));
        assertEquals("Please purchase track or subscription", ShadowToast.getTextOfLatestToast());
        assertFalse(local("didoslament0.m4a").exists());

        View row = row(menu, R.id.recyclerViewID, R.id.titleDB, "Caro mio ben");
        confirmDownload(row);
        assertTrue(local("caromioben0.m4a").exists());
        // Only the main object is fetched here, and to match, the player is told that
        // hasnotebasher is no.
        assertFalse(local("caromioben0NB.m4a").exists());
        assertPlayerOpened(menu, "caromioben", "no");
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteButtonDB).getVisibility());
    }

    @Test
    public void noConnectionOrMissingObjectLeavesNoFiles() throws Exception {
        NewFBRecycler catalogue = catalogue(1);
        View row = catalogueRow(catalogue, "Vaccai Lesson 1");
        // Without a connection the tap shows a toast and no dialog at all, so confirmDownload
        // cannot be used for this step.
        setConnected(false);
        row.performClick();
        assertEquals("Please check network connection", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        setConnected(true);
        // An empty bucket makes the first object missing, which gives the error toast and leaves
        // no files.
        System.setProperty("firebase.storage.dir", emptyBucket.getRoot().getPath());
        confirmDownload(row);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error (52) downloading file- Please contact us if the error persists", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertFalse(local("vaccai10.m4a").exists());
        assertFalse(local("vaccai10NB.m4a").exists());
        assertNull(shadowOf(catalogue).getNextStartedActivity());

        // The main object alone: the vocal line's failure removes both files too.
        File vocal = new File(emptyBucket.getRoot(), "Vocal");
        vocal.mkdir();
        // The copy sits under Vocal inside the bucket, as in the stub layout, so the main object
        // succeeds and only the NB object fails.
        Files.copy(Paths.get("stubs/data/bucket/Vocal/vaccai10.m4a"), new File(vocal, "vaccai10.m4a").toPath());
        // Clears earlier toasts so the next check cannot pass on the first attempt's message.
        ShadowToast.reset();
        confirmDownload(row);
        assertEquals("Error (52) downloading file- Please contact us if the error persists", ShadowToast.getTextOfLatestToast());
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertFalse(local("vaccai10.m4a").exists());
        assertNull(shadowOf(catalogue).getNextStartedActivity());
    }

    @Test
    public void deviceWithoutMobileDataDownloadsOverWifi() {
        prefs().edit().putBoolean("com.ra.vocal.caromiobenpurchased", true).commit();
        NewFBRecycler catalogue = catalogue(1);
        catalogueRow(catalogue, "Caro mio ben").findViewById(R.id.favouriteButtonNew).performClick();
        setConnected(true);
        // Removing the TYPE_MOBILE entry after connecting leaves only the other network. Both
        // download paths must then work with no mobile network info.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        confirmDownload(catalogueRow(catalogue, "Vaccai Lesson 1"));
        assertPlayerOpened(catalogue, "vaccai1", "yes");

        catalogue.findViewById(R.id.viewFavourites).performClick();
        FileMenu menu = Robolectric.buildActivity(FileMenu.class, shadowOf(catalogue).getNextStartedActivity()).setup().get();
        confirmDownload(row(menu, R.id.recyclerViewID, R.id.titleDB, "Caro mio ben"));
        assertPlayerOpened(menu, "caromioben", "no");
    }

    @Test
    public void downloadFileButtonFetchesTheNamedObject() {
        // Here the bucket is the Vocal folder itself, so the filename extra names an object at its
        // top level.
        System.setProperty("firebase.storage.dir", "stubs/data/bucket/Vocal");
        Intent intent = new Intent(app(), DownloadFile.class).putExtra("filename", "amarilli0.m4a");
        DownloadFile activity = Robolectric.buildActivity(DownloadFile.class, intent).setup().get();
        activity.findViewById(R.id.downloadButtonB).performClick();
        // Captured before idle because the click shows it at once; idle then lets the download
        // finish and close it.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        idle();
        assertFalse(progress.isShowing());
        assertEquals("Downloaded 100%...", shadowOf(progress).getMessage().toString());
        assertEquals("Downloaded amarilli0.m4a", ShadowToast.getTextOfLatestToast());
        assertEquals(new File("stubs/data/bucket/Vocal/amarilli0.m4a").length(), local("amarilli0.m4a").length());

        // putExtra replaces the old filename in the same intent, so the second activity asks for
        // an object that does not exist.
        intent.putExtra("filename", "missing0.m4a");
        Robolectric.buildActivity(DownloadFile.class, intent).setup().get().findViewById(R.id.downloadButtonB).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error downloading missing0.m4a", ShadowToast.getTextOfLatestToast());
    }
}
