/*
 * Checks the preferences screen against shared preferences. The radio buttons and two checkboxes
 * start from stored values. A radio click writes dbselected at once, while checkbox changes are
 * written only by Apply. Both Apply and back finish the screen and start the catalogue. The Apply
 * test also builds that catalogue from the started intent and checks that its titles follow the
 * newly chosen option.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioButton;

import example.mediaplayer5.stanaudioplayer.R;
import example.mediaplayer5.stanaudioplayer.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {

    /**
     * JUnit creates a new instance for each test method, so this is read again for every test.
     */
    private final SharedPreferences prefs = Screens.prefs();

    @Test
    public void applySavesThePrefsAndOpensTheChosenCatalogue() {
        // commit() writes synchronously, so the activity built next sees these values.
        // onboardingDone is the flag the catalogue's first-run onboarder writes.
        prefs.edit().putInt("dbselected", 4).putInt("savestates", 0).putInt("transposefiles", 1)
                .putBoolean("onboardingDone", true).commit();
        UserPrefs activity = Robolectric.buildActivity(UserPrefs.class).setup().get();
        // Stored values map to the controls: dbselected 4 checks the violin button, savestates 0
        // leaves its box unchecked and transposefiles 1 checks its box.
        assertTrue(((RadioButton) activity.findViewById(R.id.userprefsviolindbButton)).isChecked());
        CheckBox savestates = activity.findViewById(R.id.savestatesCheckbox);
        CheckBox transpose = activity.findViewById(R.id.transposefilesCheckbox);
        assertFalse(savestates.isChecked());
        assertTrue(transpose.isChecked());

        activity.findViewById(R.id.userprefstrumpetdbButton).performClick();
        // The trumpet click stores 3 immediately, before Apply is pressed.
        assertEquals(3, prefs.getInt("dbselected", 0));
        savestates.performClick();
        transpose.performClick();
        // The two checkbox clicks have not changed stored values yet: savestates still reads 0.
        assertEquals(0, prefs.getInt("savestates", -1));
        activity.findViewById(R.id.applyButton).performClick();

        // Apply stores both toggled boxes, savestates going from 0 to 1 and transposefiles from 1
        // to 0.
        assertEquals(1, prefs.getInt("savestates", -1));
        assertEquals(0, prefs.getInt("transposefiles", -1));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFBRecycler.class.getName(), next.getComponent().getClassName());
        NewFBRecycler catalogue = Robolectric.buildActivity(NewFBRecycler.class, next).setup().get();
        // The catalogue built from Apply's intent lists trumpet titles, matching dbselected 3.
        assertEquals("[Trumpet Tune, Trumpet Voluntary]", Screens.titles(catalogue).toString());
    }

    @Test
    public void backKeepsTheRadioChoiceOnlyAndOpensTheCatalogue() {
        UserPrefs activity = Robolectric.buildActivity(UserPrefs.class).setup().get();
        // With nothing stored, the vocal button is checked and the save-states box is on.
        assertTrue(((RadioButton) activity.findViewById(R.id.userprefsvocaldbButton)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.savestatesCheckbox)).isChecked());
        activity.findViewById(R.id.userprefshorndbButton).performClick();
        activity.findViewById(R.id.transposefilesCheckbox).performClick();
        activity.onBackPressed();

        // Back keeps the horn choice, stored as 2, but discards the transposefiles toggle, whose
        // key never appears.
        assertEquals(2, prefs.getInt("dbselected", 0));
        assertFalse(prefs.contains("transposefiles"));
        assertTrue(activity.isFinishing());
        assertEquals(NewFBRecycler.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
