/*
 * Checks that each first-run tutorial opens only once. Launching the player or the catalogue
 * starts a tutorial activity and writes a done flag to shared preferences, and a second launch
 * starts nothing. walk builds the started intent into its activity and records the first visible
 * text of each page as that page's title. It presses Next until a Get Started button appears, then
 * expects the activity to finish. collect supplies the visible texts, keyed by their text, in
 * layout order.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import static example.mediaplayer5.stanaudioplayer.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import example.mediaplayer5.stanaudioplayer.MainActivity;
import example.mediaplayer5.stanaudioplayer.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    @Test
    public void playerTutorialOnFirstRunOnly() throws Exception {
        ActivityController<MainActivity> player = Screens.player("caromioben");
        // The tutorial intent comes from the shadow's queue of started activities, and the done
        // flag is already set before any page is viewed.
        Intent tutorial = shadowOf(player.get()).getNextStartedActivity();
        assertTrue(prefs().getBoolean("tutorialDone", false));
        walk(tutorial, ChyrtaMainTutorial.class, "Tempo and Pitch", "Notebasher", "Repeats", "Cadenza", "Combine all the functions!");
        player.destroy();

        player = Screens.player("caromioben");
        // With tutorialDone now stored, the second player starts no activity at all.
        assertNull(shadowOf(player.get()).getNextStartedActivity());
        player.destroy();
    }

    @Test
    public void catalogueOnboarderOnFirstRunOnly() {
        Activity catalogue = Robolectric.buildActivity(NewFBRecycler.class).setup().get();
        Intent onboarder = shadowOf(catalogue).getNextStartedActivity();
        assertTrue(prefs().getBoolean("onboardingDone", false));
        // The onboarder's last page has an empty first visible text, hence the empty title.
        walk(onboarder, ChyrtaOnboarder.class, "RIAM Accompaniments", "Downloading is easy!", "Select your grade", "Favourites", "Available tracks",
                "Manage your subscription", "");

        catalogue = Robolectric.buildActivity(NewFBRecycler.class).setup().get();
        // With onboardingDone stored, the second catalogue launch queues no started activity.
        assertNull(shadowOf(catalogue).getNextStartedActivity());
    }

    /** Opens the tutorial as started, reads each page's title pressing Next, then presses "Get Started". */
    private static void walk(Intent intent, Class<? extends Activity> screen, String... titles) {
        // Fails at once if the started intent targets a class other than the expected tutorial.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity tutorial = Robolectric.buildActivity(screen, intent).setup().get();
        List<String> seen = new ArrayList<>();
        while (true) {
            Map<String, TextView> shown = new LinkedHashMap<>();
            collect(tutorial.findViewById(android.R.id.content), shown);
            // The first key in insertion order is the title, because collect visits parents before
            // children and children from first to last. A page with no visible TextView makes
            // next() throw.
            seen.add(shown.keySet().iterator().next());
            // No page may offer Skip.
            assertFalse(shown.containsKey("Skip"));
            // Get Started ends the walk and must replace Next. The finish it should cause is
            // asserted after the loop.
            if (shown.containsKey("Get Started")) {
                assertFalse(shown.containsKey("Next"));
                shown.get("Get Started").performClick();
                break;
            }
            // A page with neither button makes get return null, and the click then throws
            // NullPointerException.
            shown.get("Next").performClick();
        }
        assertEquals(Arrays.asList(titles), seen);
        assertTrue(tutorial.isFinishing());
    }

    /**
     * Depth-first walk that returns at any view that is not VISIBLE, so hidden subtrees add
     * nothing. When two TextViews share a text, the later view is stored but the entry keeps the
     * earlier one's place in the map.
     */
    private static void collect(View view, Map<String, TextView> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            shown.put(((TextView) view).getText().toString(), (TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
