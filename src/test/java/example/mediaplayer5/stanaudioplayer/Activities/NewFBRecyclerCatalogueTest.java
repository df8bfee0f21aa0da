package example.mediaplayer5.stanaudioplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import example.mediaplayer5.stanaudioplayer.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewFBRecyclerCatalogueTest {

    // The catalogue's rows as shown, each "title|collection|composer".
    static List<String> rows(Activity activity, int list, int... fields) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView view = activity.findViewById(list);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int field : fields) {
                row.append(row.length() > 0 ? "|" : "").append(((TextView) view.getChildAt(i).findViewById(field)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    static List<String> titles(Activity catalogue) {
        return rows(catalogue, R.id.list, R.id.titleNew);
    }

    private static NewFBRecycler open(int dbselected) {
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("onboardingDone", true).putInt("dbselected", dbselected).commit();
        return Robolectric.buildActivity(NewFBRecycler.class).setup().get();
    }

    private static int colour(Activity activity, int button) {
        return ((Button) activity.findViewById(button)).getCurrentTextColor();
    }

    @Test
    public void browseOrdersByTitleOrComposer() {
        NewFBRecycler catalogue = open(1);
        List<String> byTitle = rows(catalogue, R.id.list, R.id.titleNew, R.id.collectionNew, R.id.composerNew);
        assertEquals(8, byTitle.size());
        assertEquals("Amarilli|Grade 7|Caccini", byTitle.get(0));
        assertEquals("Vaccai Lesson 1|Free Tracks|Vaccai", byTitle.get(6));
        assertEquals("Where'er You Walk|Grade 5|Handel", byTitle.get(7));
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
        assertEquals(byTitle, rows(catalogue, R.id.list, R.id.titleNew, R.id.collectionNew, R.id.composerNew));
        assertEquals(accent, colour(catalogue, R.id.btnTitle));
        assertEquals(white, colour(catalogue, R.id.btnComposer));
    }

    @Test
    public void filterButtonsShowTheirCollection() {
        NewFBRecycler catalogue = open(1);
        int[] buttons = {R.id.viewGrade1, R.id.viewGrade2, R.id.viewGrade3, R.id.viewGrade4, R.id.viewGrade5,
                R.id.viewGrade6, R.id.viewGrade7, R.id.viewGrade8, R.id.viewVaccai, R.id.viewRequests, R.id.viewAllTracks};
        String[] shown = {"[Bist du bei mir|Grade 1]", "[Early One Morning|Grade 2]", "[Caro mio ben|Grade 3]", "[]",
                "[Where'er You Walk|Grade 5]", "[]", "[Amarilli|Grade 7]", "[Dido's Lament|Grade 8]",
                "[Vaccai Lesson 1|Free Tracks]", "[Sebben crudele|Requests]"};
        List<String> all = rows(catalogue, R.id.list, R.id.titleNew, R.id.collectionNew);
        int accent = catalogue.getResources().getColor(R.color.colorAccent);
        for (int i = 0; i < buttons.length; i++) {
            catalogue.findViewById(buttons[i]).performClick();
            assertEquals(i < shown.length ? shown[i] : all.toString(),
                    rows(catalogue, R.id.list, R.id.titleNew, R.id.collectionNew).toString());
            for (int button : buttons) {
                assertEquals(button == buttons[i], colour(catalogue, button) == accent);
            }
        }
    }

    @Test
    public void dbselectedPicksTheNode() {
        String[] first = {"An die Musik", "Amarilli", "Horn Concerto No 3", "Trumpet Tune", "Gavotte", "Ave Maria", "An die Musik"};
        for (int dbselected = 0; dbselected <= 6; dbselected++) {
            assertEquals(first[dbselected], titles(open(dbselected)).get(0));
        }
    }
}
