/*
 * Starts the details screen with name, collection and composer extras and checks that each value
 * appears unchanged in its own TextView. The extras are attached to an explicit intent before the
 * activity is built, so the activity reads them during setup; each assertion compares the full
 * text of one view with one extra.
 */
package example.mediaplayer5.stanaudioplayer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDetailsActivityTest {

    @Test
    public void showsNameCollectionAndComposer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDetailsActivity.class)
                .putExtra("name", "Amarilli").putExtra("collection", "Grade 7").putExtra("composer", "Caccini");
        FileDetailsActivity activity = Robolectric.buildActivity(FileDetailsActivity.class, intent).setup().get();
        assertEquals("Amarilli", ((TextView) activity.findViewById(R.id.dTitleID)).getText().toString());
        assertEquals("Grade 7", ((TextView) activity.findViewById(R.id.dCollectionID)).getText().toString());
        assertEquals("Caccini", ((TextView) activity.findViewById(R.id.dComposerID)).getText().toString());
    }
}
