/*
 * Drives the player activity under Robolectric, reading the real ExoPlayer instances from its
 * private playerBase and playerNB fields through reflection. It checks playback, seeking, tempo
 * and pitch parameters, A-B repeat, the pause point, the vocal-line volume swap and teardown. open
 * starts a player for a file and waits until playerBase reports a 5000 ms duration. play then
 * advances time in 40 ms steps, first waiting each step for the activity's poll loop to change the
 * leftTime text, which a listener counts in ticks. Positions are asserted within ranges because
 * ExoPlayer plays on its own thread.
 */
package example.mediaplayer5.stanaudioplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Screens.prefs();
    /**
     * Controller of the player now open. It is null before the first open and after close.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Number of leftTime text changes, used as the count of poll-loop updates.
     */
    private int ticks;
    /**
     * Pitch buttons from five semitones down to five up, so index i means i - 5 semitones and
     * index 5 is normal.
     */
    private static final int[] KEYS = {R.id.rb_pitch_down5, R.id.rb_pitch_down4, R.id.rb_pitch_down3, R.id.rb_pitch_down2,
            R.id.rb_pitch_down1, R.id.rb_pitch_normal, R.id.rb_pitch_up1, R.id.rb_pitch_up2, R.id.rb_pitch_up3, R.id.rb_pitch_up4,
            R.id.rb_pitch_up5};

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void playsADownloadedTrack() throws Exception {
        open("vaccai1");
        assertEquals("Vaccai Lesson 1", text(R.id.loadButtonID));
        assertEquals("Vaccai", text(R.id.textViewComposer));
        assertEquals("Tempo MM = 100", text(R.id.tv_tempo));
        StringBuilder labels = new StringBuilder();
        for (int id : KEYS) {
            labels.append(text(id)).append(' ');
        }
        // The eleven labels run from five semitones below C (G) to five above (F).
        assertEquals("G Ab A Bb B C Db D Eb E F ", labels.toString());

        click(R.id.playButton);
        assertPlaying(true);
        play(1200);
        SeekBar bar = activity.findViewById(R.id.sb_track_progress);
        assertEquals(5000, bar.getMax());
        // About 1200 ms into the 5000 ms track the bar reads 1000 to 1300 and the left time shows
        // 00:01, so the bar counts milliseconds.
        assertInRange(bar.getProgress(), 1000, 1300);
        assertEquals("00:01", text(R.id.leftTime));
        assertEquals("00:05", text(R.id.rightTime));

        click(R.id.playButton);
        assertPlaying(false);
        long at = position("playerBase");
        play(500);
        // While paused, the position may drift by at most 20 ms over 500 ms of clock.
        assertInRange(position("playerBase"), at, at + 20);
    }

    @Test
    public void startButtonAndSeekBarDragSeekBothPlayers() throws Exception {
        open("vaccai1");
        click(R.id.playButton);
        play(200);
        drag(R.id.sb_track_progress, 3000);
        play(200);
        // A drag moves both players together: 3000 plus about 200 ms of play gives 3000 to 3300.
        assertInRange(position("playerBase"), 3000, 3300);
        assertInRange(position("playerNB"), 3000, 3300);
        click(R.id.prevButton);
        // prevButton returns both players to within 50 ms of the start.
        assertInRange(position("playerBase"), 0, 50);
        assertInRange(position("playerNB"), 0, 50);
        // While the thumb is held, no poll loop, not even the one Start replaced, moves it.
        SeekBar bar = activity.findViewById(R.id.sb_track_progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(getMainLooper()).idle();
        bar.setProgress(3000);
        // The real sleep lets ticks from the players' thread be posted before idling, so any loop
        // still polling would move the thumb off 3000.
        Thread.sleep(150);
        shadowOf(getMainLooper()).idle();
        assertEquals(3000, bar.getProgress());
    }

    @Test
    public void tempoBarSetsBothSpeedsShowsTheTempoAndIsSavedPerTrack() throws Exception {
        open("caromioben");
        drag(R.id.sbtempo, 0);
        assertEquals("Tempo MM = 30", text(R.id.tv_tempo));
        // Bar 0 gives speed 0.5 and MM 30, and bar 100 gives 1.5 and MM 90, so this track's tempo
        // at speed 1 is MM 60.
        assertParams(0.5f, 0);
        // The saved key joins a prefix, the track title and the composer.
        assertEquals(0, prefs.getInt("temposelectorstateCaro mio benGiordani", -1));
        drag(R.id.sbtempo, 100);
        assertEquals("Tempo MM = 90", text(R.id.tv_tempo));
        assertParams(1.5f, 0);
        assertEquals(100, prefs.getInt("temposelectorstateCaro mio benGiordani", -1));
    }

    @Test
    public void pitchButtonsShiftBothPlayersKeepTheTempoAndAreSavedWhileSaveStatesIsOn() throws Exception {
        open("vaccai1");
        drag(R.id.sbtempo, 0);
        click(R.id.rb_pitch_up3);
        assertParams(0.5f, 3);
        // The checked key (up3, index 8) is 18 sp, its neighbours 14 and then 12, and the rest 10.
        // Each size is multiplied by scaledDensity to compare in pixels.
        int[] sizes = {10, 10, 10, 10, 10, 10, 12, 14, 18, 14, 12};
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(sizes[i] * sp, ((TextView) activity.findViewById(KEYS[i])).getTextSize(), 0.01);
        }
        String key = "pitchselectorstateVaccai Lesson 1Vaccai";
        assertEquals(3, prefs.getInt(key, 99));
        click(R.id.rb_pitch_down5);
        assertParams(0.5f, -5);
        assertEquals(-5, prefs.getInt(key, 99));

        prefs.edit().putInt("savestates", 0).commit();
        open("vaccai1");
        click(R.id.rb_pitch_up2);
        assertParams(1f, 2);
        // With savestates 0 the new pitch still applies, and speed is back to 1 because the tempo
        // was not restored, while the stored -5 stays untouched.
        assertEquals(-5, prefs.getInt(key, 99));
    }

    @Test
    public void savedTempoAndPitchComeBackOnlyWhileSaveStatesIsOn() throws Exception {
        open("vaccai1");
        drag(R.id.sbtempo, 0);
        click(R.id.rb_pitch_up3);
        open("vaccai1");
        // Reopened with savestates on, tempo 0 returns as MM 50, half this track's base of 100,
        // and up3 is checked again.
        assertEquals("Tempo MM = 50", text(R.id.tv_tempo));
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_pitch_up3)).isChecked());
        assertParams(0.5f, 3);

        prefs.edit().putInt("savestates", 0).commit();
        open("vaccai1");
        // With savestates 0, reopening shows the default MM 100 and parameters.
        assertEquals("Tempo MM = 100", text(R.id.tv_tempo));
        assertParams(1f, 0);
    }

    @Test
    public void abRepeatJumpsBackPastTheEndWhileOn() throws Exception {
        open("vaccai1");
        click(R.id.playButton);
        play(1100);
        click(R.id.setOpenGO);
        // Setting A at about 1100 ms shows 00:01 on the open label and hides its set button.
        assertEquals("00:01", text(R.id.setOpenRepeatButtonID));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setOpenRepeatButtonID).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.setOpenGO).getVisibility());
        play(1000);
        click(R.id.setCloseGO);
        // Setting B at about 2100 ms shows 00:02 and switches repeat on.
        assertEquals("00:02", text(R.id.setCloseRepeatButtonID));
        ToggleButton repeat = activity.findViewById(R.id.setRepeatButtonGoID);
        assertTrue(repeat.getVisibility() == View.VISIBLE && repeat.isChecked());
        play(400);
        long open = activity.openPosition;
        // Within 400 ms past B, both players have jumped back to openPosition.
        assertInRange(position("playerBase"), open, open + 400);
        assertInRange(position("playerNB"), open, open + 400);

        click(R.id.setRepeatButtonGoID);
        drag(R.id.sb_track_progress, 3000);
        play(200);
        // With repeat off, a drag to 3000 plays on past B.
        assertInRange(position("playerBase"), 3100, 3300);
        click(R.id.setRepeatButtonGoID);
        assertTrue(repeat.isChecked());
        play(200);
        // Turning repeat back on while past B jumps back within 200 ms.
        assertInRange(position("playerBase"), open, open + 300);

        click(R.id.setRepeatButtonGoID);
        drag(R.id.sb_track_progress, 4000);
        click(R.id.setOpenRepeatButtonID);
        click(R.id.setRepeatButtonGoID);
        // After the open label is pressed, clicking repeat leaves it unchecked.
        assertFalse(repeat.isChecked());
    }

    @Test
    public void pausePointPausesAndWithTheCadenzaOffPlaysOnAfterTwoSeconds() throws Exception {
        open("wherearyouwalk");
        assertEquals("Track will automatically pause at\nBar 12", ShadowToast.getTextOfLatestToast().toString());
        playToThePausePoint();
        play(2500);
        // With ppdisabled at its default, the players stay paused 2.5 s after the pause point.
        assertPlaying(false);

        prefs.edit().putBoolean("ppdisabled", true).commit();
        open("wherearyouwalk");
        assertEquals("Track will insert a two second\nsilence at bar 12", ShadowToast.getTextOfLatestToast().toString());
        playToThePausePoint();
        play(1900);
        // With ppdisabled true, they are still paused at 1.9 s, playing by 2.1 s, and past 3250 ms
        // 400 ms later.
        assertPlaying(false);
        play(200);
        assertPlaying(true);
        play(400);
        assertTrue(position("playerBase") > 3250);
    }

    @Test
    public void aLateTickStillStopsAtThePausePoint() throws Exception {
        open("wherearyouwalk");
        click(R.id.playButton);
        play(200);
        drag(R.id.sb_track_progress, 2900);
        play(40);
        // Advances the looper 200 ms without play's per-tick waits, so the next tick runs late,
        // yet the position still ends exactly at 3055.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        play(80);
        assertPlaying(false);
        assertEquals(3055, position("playerBase"));
    }

    @Test
    public void leavingDuringTheTwoSecondSilenceClosesThePlayer() throws Exception {
        prefs.edit().putBoolean("ppdisabled", true).commit();
        open("wherearyouwalk");
        playToThePausePoint();
        activity.onBackPressed();
        // There is no assertion: the test passes if 3 s of looper time, spanning the two-second
        // silence, runs after the player is closed without throwing.
        close();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void playToThePausePoint() throws Exception {
        click(R.id.playButton);
        play(200);
        drag(R.id.sb_track_progress, 2800);
        // Steps 40 ms at a time from 2800, for at most 30 steps (1200 ms), until the activity
        // clears playing.
        for (int i = 0; i < 30 && activity.playing; i++) {
            play(40);
        }
        assertPlaying(false);
        assertInRange(position("playerBase"), 3055, 3110);
        assertInRange(position("playerNB"), 3055, 3110);
    }

    @Test
    public void vocalLineToggleOnlyWithTheNbFileSwapsTheVolumes() throws Exception {
        open("vaccai1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notebasherButtonID).getVisibility());
        click(R.id.notebasherButtonID);
        assertEquals("Vocal line on", ShadowToast.getTextOfLatestToast());
        // Vocal line on sets playerBase silent and playerNB to full volume, and off reverses it.
        assertVolumes(0, 1);
        click(R.id.notebasherButtonID);
        assertEquals("Vocal line off", ShadowToast.getTextOfLatestToast());
        assertVolumes(1, 0);

        open("caromioben");
        // A track without an NB file hides the toggle.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.notebasherButtonID).getVisibility());
    }

    @Test
    public void loadButtonAndBackPauseStopPollingAndClose() throws Exception {
        // Way 0 leaves through the load button, way 1 through back.
        for (int way = 0; way < 2; way++) {
            open("vaccai1");
            click(R.id.playButton);
            play(200);
            if (way == 0) {
                click(R.id.loadButtonID);
            } else {
                activity.onBackPressed();
            }
            assertTrue(activity.isFinishing());
            assertPlaying(false);
            int seen = ticks;
            Thread.sleep(200);
            shadowOf(getMainLooper()).idle();
            // After 200 ms of real time and idling, at most one more tick may appear, showing the
            // poll loop has stopped.
            assertInRange(ticks, seen, seen + 1);
        }
    }

    @Test
    public void stopReleasesBothPlayersAndStartRebuildsThemAtTheSavedPosition() throws Exception {
        open("vaccai1");
        drag(R.id.sbtempo, 100);
        click(R.id.rb_pitch_up2);
        click(R.id.notebasherButtonID);
        click(R.id.playButton);
        play(800);
        click(R.id.playButton);
        play(200);
        long at = position("playerBase");
        controller.pause().stop();
        // Stop releases both players and clears both fields.
        assertTrue(player("playerBase") == null && player("playerNB") == null);
        controller.start();
        ready();
        assertEquals(at, position("playerBase"));
        assertEquals(at, position("playerNB"));
        // start rebuilds the players at the saved position, with speed 1.5 and +2 semitones kept.
        assertParams(1.5f, 2);
        controller.resume();
        click(R.id.playButton);
        assertPlaying(true);
        // The vocal-line state survives as well: base 0, NB 1.
        assertVolumes(0, 1);
        controller.pause().stop().destroy();

        // A first start keeps the players that onCreate built.
        controller = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).create();
        activity = controller.get();
        ExoPlayer built = player("playerBase");
        controller.start().resume();
        assertSame(built, player("playerBase"));
    }

    @Test
    public void ticksQueuedWhenThePlayerIsLeftFindItReleased() throws Exception {
        open("vaccai1");
        click(R.id.playButton);
        // The real sleep lets ticks queue on the main looper, and stop releases the players before
        // they run. The test passes if idling them does not throw.
        Thread.sleep(200);
        controller.pause().stop();
        shadowOf(getMainLooper()).idle();
    }

    private void open(String filename) throws Exception {
        close();
        // Marks the tutorial done so opening the player starts no tutorial.
        prefs.edit().putBoolean("tutorialDone", true).commit();
        controller = Screens.player(filename);
        activity = controller.get();
        ((TextView) activity.findViewById(R.id.leftTime)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ticks++;
            }

            public void afterTextChanged(Editable s) {
            }
        });
        ready();
    }

    private void ready() throws Exception {
        // Waits up to 1000 rounds of 10 ms looper time plus 5 ms real time for playerBase to
        // report 5000 ms. The assertion below fails if it never does.
        for (int i = 0; i < 1000 && player("playerBase").getDuration() != 5000; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertEquals(5000, player("playerBase").getDuration());
    }

    /** Runs the players' clock on by ms, 40 ms for each tick of the poll loop while playing. */
    private void play(long ms) throws InterruptedException {
        // Each 40 ms step first waits up to 1000 rounds of 5 ms for a new tick while playing. When
        // paused, that wait is skipped and the clock still advances 40 ms.
        for (long t = 0; t < ms; t += 40) {
            for (int seen = ticks, i = 0; activity.playing && ticks == seen && i < 1000; i++) {
                Thread.sleep(5);
                shadowOf(getMainLooper()).idle();
            }
            Thread.sleep(2);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    /**
     * Calls start tracking, setProgress and stop tracking in the order a touch produces, so the
     * seek-on-release path runs.
     */
    private void drag(int id, int to) {
        SeekBar bar = activity.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(to);
        listener.onStopTrackingTouch(bar);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertPlaying(boolean playing) throws Exception {
        assertEquals(playing, player("playerBase").getPlayWhenReady());
        assertEquals(playing, player("playerNB").getPlayWhenReady());
    }

    private void assertParams(float speed, int semitones) throws Exception {
        for (String name : new String[]{"playerBase", "playerNB"}) {
            assertEquals(speed, player(name).getPlaybackParameters().speed, 1e-4);
            // Pitch is checked as the frequency ratio 2^(semitones/12): +3 gives about 1.1892 and
            // -5 about 0.7492.
            assertEquals(Math.pow(2, semitones / 12.0), player(name).getPlaybackParameters().pitch, 1e-4);
        }
    }

    private void assertVolumes(float base, float nb) throws Exception {
        assertEquals(base, player("playerBase").getVolume(), 0);
        assertEquals(nb, player("playerNB").getVolume(), 0);
    }

    private long position(String name) throws Exception {
        return player(name).getCurrentPosition();
    }

    /**
     * Reads the private field through reflection. It returns null after stop has released the
     * player.
     */
    private ExoPlayer player(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (ExoPlayer) field.get(activity);
    }

    /**
     * Both bounds are inclusive. The failure message shows the value and the range.
     */
    private static void assertInRange(long value, long low, long high) {
        assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
    }
}
