/*
 * Tests favourites across the catalogue and the File menu. The catalogue star stores the track in
 * the DatabaseHandler, sets a liked preference for that track and swaps its icon; a second tap
 * undoes all three. The File menu, built from the intent the favourites button starts, lists the
 * stored tracks and removes one only after the Yes button of its dialog.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import static example.mediaplayer5.stanaudioplayer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import example.mediaplayer5.stanaudioplayer.Data.DatabaseHandler;
import example.mediaplayer5.stanaudioplayer.FileMenu;
import example.mediaplayer5.stanaudioplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Read once per test instance; getBoolean is called after each action, so the assertions see
     * the screens' later writes.
     */
    private final SharedPreferences prefs = prefs();

    @Test
    public void starSavesTrackThatFileMenuListsAndRemoves() {
        NewFBRecycler catalogue = catalogue(1);
        View star = catalogueRow(catalogue, "Amarilli").findViewById(R.id.favouriteButtonNew);
        star.performClick();
        assertEquals("Saved Amarilli to Favourites", ShadowToast.getTextOfLatestToast());
        // The key is the title lowercased without spaces, followed by liked: Amarilli gives
        // amarilliliked and Caro mio ben gives caromiobenliked.
        assertTrue(prefs.getBoolean("amarilliliked", false));
        assertEquals(R.drawable.ic_favorite, iconOf(star));

        catalogue.findViewById(R.id.viewFavourites).performClick();
        Intent intent = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(FileMenu.class.getName(), intent.getComponent().getClassName());
        FileMenu menu = Robolectric.buildActivity(FileMenu.class, intent).setup().get();
        RecyclerView list = menu.findViewById(R.id.recyclerViewID);
        View row = row(menu, R.id.recyclerViewID, R.id.titleDB, "Amarilli");
        // Only Amarilli was starred, so the list holds one row.
        assertEquals(1, list.getAdapter().getItemCount());

        row.findViewById(R.id.favouriteButtonDB).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.noButton).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        row.findViewById(R.id.favouriteButtonDB).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // Tapping the row after it left the list must not bring the track back; the database count
        // confirms the removal held.
        row.performClick();
        assertEquals(0, new DatabaseHandler(menu).getTrackCount());
        assertFalse(prefs.getBoolean("amarilliliked", true));

        menu.findViewById(R.id.backButton).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void starPressedAgainRemovesTrack() {
        NewFBRecycler catalogue = catalogue(1);
        View star = catalogueRow(catalogue, "Caro mio ben").findViewById(R.id.favouriteButtonNew);
        star.performClick();
        // Each tap toggles: the first adds one database row, and the second removes it and
        // restores the unfavourite icon.
        assertEquals(1, new DatabaseHandler(catalogue).getTrackCount());
        star.performClick();
        assertEquals("Removed Caro mio ben from Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DatabaseHandler(catalogue).getTrackCount());
        assertFalse(prefs.getBoolean("caromiobenliked", true));
        assertEquals(R.drawable.ic_unfavorite, iconOf(star));
    }
}
