/*
 * Tests the NewFBRecycler catalogue list: sorting by title or by composer, the filter buttons that
 * each show one collection, and the node that dbselected picks. Rows are read with Screens.rows,
 * which joins the chosen text views of each row with a bar. The active sort or filter button is
 * the one whose text colour is colorAccent.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import static example.mediaplayer5.stanaudioplayer.Screens.catalogue;
import static example.mediaplayer5.stanaudioplayer.Screens.rows;
import static example.mediaplayer5.stanaudioplayer.Screens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import example.mediaplayer5.stanaudioplayer.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewFBRecyclerCatalogueTest {

    /**
     * Throws ClassCastException if the id does not belong to a Button.
     */
    private static int colour(Activity activity, int button) {
        return ((Button) activity.findViewById(button)).getCurrentTextColor();
    }

    @Test
    public void browseOrdersByTitleOrComposer() {
        NewFBRecycler catalogue = catalogue(1);
        List<String> byTitle = rows(catalogue, R.id.list, R.id.titleNew, R.id.collectionNew, R.id.composerNew);
        assertEquals(8, byTitle.size());
        assertEquals("Amarilli|Grade 7|Caccini", byTitle.get(0));
        assertEquals("Vaccai Lesson 1|Free Tracks|Vaccai", byTitle.get(6));
        assertEquals("Where'er You Walk|Grade 5|Handel", byTitle.get(7));
        // Digits with commas and an optional KB or MB suffix. No storage stats are registered
        // here, so only the form is checked.
        assertTrue(((TextView) catalogue.findViewById(R.id.storagespaceID)).getText().toString()
                .matches("Available Internal Storage: [0-9,]+(KB|MB)?"));

        catalogue.findViewById(R.id.btnComposer).performClick();
        assertEquals("[Caccini, Caldara, Giordani, Handel, Purcell, Stolzel, Traditional, Vaccai]",
                rows(catalogue, R.id.list, R.id.composerNew).toString());
        int accent = catalogue.getResources().getColor(R.color.colorAccent);
        int white = catalogue.getResources().getColor(R.color.white);
        assertEquals(accent, colour(catalogue, R.id.btnComposer));
        assertEquals(white, colour(catalogue, R.id.btnTitle));

        catalogue.findViewById(R.id.btnTitle).performClick();
        // Going back to title order restores the very first list, so title order is the default.
        assertEquals(byTitle, rows(catalogue, R.id.list, R.id.titleNew, R.id.collectionNew, R.id.composerNew));
        assertEquals(accent, colour(catalogue, R.id.btnTitle));
        assertEquals(white, colour(catalogue, R.id.btnComposer));
    }

    @Test
    public void filterButtonsShowTheirCollection() {
        NewFBRecycler catalogue = catalogue(1);
        int[] buttons = {R.id.viewGrade1, R.id.viewGrade2, R.id.viewGrade3, R.id.viewGrade4, R.id.viewGrade5,
                R.id.viewGrade6, R.id.viewGrade7, R.id.viewGrade8, R.id.viewVaccai, R.id.viewRequests, R.id.viewAllTracks};
        String[] shown = {"[Bist du bei mir|Grade 1]", "[Early One Morning|Grade 2]", "[Caro mio ben|Grade 3]", "[]",
                "[Where'er You Walk|Grade 5]", "[]", "[Amarilli|Grade 7]", "[Dido's Lament|Grade 8]",
                "[Vaccai Lesson 1|Free Tracks]", "[Sebben crudele|Requests]"};
        List<String> all = rows(catalogue, R.id.list, R.id.titleNew, R.id.collectionNew);
        int accent = catalogue.getResources().getColor(R.color.colorAccent);
        for (int i = 0; i < buttons.length; i++) {
            catalogue.findViewById(buttons[i]).performClick();
            // There are eleven buttons but only ten expected lists. The last button, viewAllTracks
            // at index 10, fails i < shown.length and must show the full list read before any
            // filter.
            assertEquals(i < shown.length ? shown[i] : all.toString(),
                    rows(catalogue, R.id.list, R.id.titleNew, R.id.collectionNew).toString());
            // Only the clicked button is in the accent colour; every other button is not.
            for (int button : buttons) {
                assertEquals(button == buttons[i], colour(catalogue, button) == accent);
            }
        }
    }

    @Test
    public void dbselectedPicksTheNode() {
        String[] first = {"An die Musik", "Amarilli", "Horn Concerto No 3", "Trumpet Tune", "Gavotte", "Ave Maria", "An die Musik"};
        // Nodes 0 and 6 both start with An die Musik, so the first title alone does not tell them
        // apart.
        for (int dbselected = 0; dbselected <= 6; dbselected++) {
            assertEquals(first[dbselected], titles(catalogue(dbselected)).get(0));
        }
    }
}
