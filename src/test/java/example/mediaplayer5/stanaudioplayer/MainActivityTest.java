package example.mediaplayer5.stanaudioplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.exoplayer2.ExoPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("myPrefsFile", 0);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private int ticks;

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
        int[] keys = {R.id.rb_pitch_down5, R.id.rb_pitch_down4, R.id.rb_pitch_down3, R.id.rb_pitch_down2, R.id.rb_pitch_down1,
                R.id.rb_pitch_normal, R.id.rb_pitch_up1, R.id.rb_pitch_up2, R.id.rb_pitch_up3, R.id.rb_pitch_up4, R.id.rb_pitch_up5};
        StringBuilder labels = new StringBuilder();
        for (int id : keys) {
            labels.append(text(id)).append(' ');
        }
        assertEquals("G Ab A Bb B C Db D Eb E F", labels.toString().trim());

        click(R.id.playButton);
        assertTrue(player("playerBase").getPlayWhenReady() && player("playerNB").getPlayWhenReady());
        play(1200);
        SeekBar bar = activity.findViewById(R.id.sb_track_progress);
        assertEquals(5000, bar.getMax());
        assertInRange(bar.getProgress(), 1000, 1300);
        assertEquals("00:01", text(R.id.leftTime));
        assertEquals("00:05", text(R.id.rightTime));

        click(R.id.playButton);
        assertFalse(player("playerBase").getPlayWhenReady() || player("playerNB").getPlayWhenReady());
        long at = player("playerBase").getCurrentPosition();
        play(500);
        assertInRange(player("playerBase").getCurrentPosition(), at, at + 20);
    }

    @Test
    public void startButtonAndSeekBarDragSeekBothPlayers() throws Exception {
        open("vaccai1");
        click(R.id.playButton);
        play(200);
        drag(R.id.sb_track_progress, 3000);
        play(200);
        assertInRange(player("playerBase").getCurrentPosition(), 3000, 3300);
        assertInRange(player("playerNB").getCurrentPosition(), 3000, 3300);
        click(R.id.prevButton);
        assertInRange(player("playerBase").getCurrentPosition(), 0, 50);
        assertInRange(player("playerNB").getCurrentPosition(), 0, 50);
        controller.pause().stop();
        Thread.sleep(150);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tempoBarSetsBothSpeedsShowsTheTempoAndIsSavedPerTrack() throws Exception {
        open("caromioben");
        drag(R.id.sbtempo, 0);
        assertEquals("Tempo MM = 30", text(R.id.tv_tempo));
        assertEquals(0.5f, player("playerBase").getPlaybackParameters().speed, 1e-4);
        assertEquals(0.5f, player("playerNB").getPlaybackParameters().speed, 1e-4);
        assertEquals(0, prefs.getInt("temposelectorstateCaro mio benGiordani", -1));
        drag(R.id.sbtempo, 100);
        assertEquals("Tempo MM = 90", text(R.id.tv_tempo));
        assertEquals(1.5f, player("playerBase").getPlaybackParameters().speed, 1e-4);
        assertEquals(1.5f, player("playerNB").getPlaybackParameters().speed, 1e-4);
        assertEquals(100, prefs.getInt("temposelectorstateCaro mio benGiordani", -1));
    }

    @Test
    public void pitchButtonsShiftBothPlayersKeepTheTempoAndAreSavedWhileSaveStatesIsOn() throws Exception {
        open("vaccai1");
        drag(R.id.sbtempo, 0);
        click(R.id.rb_pitch_up3);
        for (String name : new String[]{"playerBase", "playerNB"}) {
            assertEquals(Math.pow(2, 3 / 12.0), player(name).getPlaybackParameters().pitch, 1e-4);
            assertEquals(0.5f, player(name).getPlaybackParameters().speed, 1e-4);
        }
        int[] ids = {R.id.rb_pitch_down5, R.id.rb_pitch_down4, R.id.rb_pitch_down3, R.id.rb_pitch_down2, R.id.rb_pitch_down1,
                R.id.rb_pitch_normal, R.id.rb_pitch_up1, R.id.rb_pitch_up2, R.id.rb_pitch_up3, R.id.rb_pitch_up4, R.id.rb_pitch_up5};
        int[] sizes = {10, 10, 10, 10, 10, 10, 12, 14, 18, 14, 12};
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        for (int i = 0; i < ids.length; i++) {
            assertEquals(sizes[i] * sp, ((TextView) activity.findViewById(ids[i])).getTextSize(), 0.01);
        }
        assertEquals(3, prefs.getInt("pitchselectorstateVaccai Lesson 1Vaccai", 99));
        click(R.id.rb_pitch_down5);
        assertEquals(Math.pow(2, -5 / 12.0), player("playerNB").getPlaybackParameters().pitch, 1e-4);
        assertEquals(-5, prefs.getInt("pitchselectorstateVaccai Lesson 1Vaccai", 99));

        prefs.edit().putInt("savestates", 0).commit();
        open("vaccai1");
        click(R.id.rb_pitch_up2);
        assertEquals(Math.pow(2, 2 / 12.0), player("playerBase").getPlaybackParameters().pitch, 1e-4);
        assertEquals(-5, prefs.getInt("pitchselectorstateVaccai Lesson 1Vaccai", 99));
    }

    @Test
    public void abRepeatJumpsBackPastTheEndWhileOn() throws Exception {
        open("vaccai1");
        click(R.id.playButton);
        play(1100);
        click(R.id.setOpenGO);
        assertEquals("00:01", text(R.id.setOpenRepeatButtonID));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setOpenRepeatButtonID).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.setOpenGO).getVisibility());
        play(1000);
        click(R.id.setCloseGO);
        assertEquals("00:02", text(R.id.setCloseRepeatButtonID));
        ToggleButton repeat = activity.findViewById(R.id.setRepeatButtonGoID);
        assertTrue(repeat.getVisibility() == View.VISIBLE && repeat.isChecked());
        play(400);
        long open = activity.openPosition;
        assertInRange(player("playerBase").getCurrentPosition(), open, open + 400);
        assertInRange(player("playerNB").getCurrentPosition(), open, open + 400);

        click(R.id.setRepeatButtonGoID);
        play(1400);
        assertTrue(player("playerBase").getCurrentPosition() > activity.closePosition + 200);
        click(R.id.setRepeatButtonGoID);
        assertTrue(repeat.isChecked());
        play(200);
        assertInRange(player("playerBase").getCurrentPosition(), open, open + 300);

        click(R.id.setRepeatButtonGoID);
        play(1400);
        click(R.id.setOpenRepeatButtonID);
        click(R.id.setRepeatButtonGoID);
        assertFalse(repeat.isChecked());
    }

    @Test
    public void pausePointPausesAndWithTheCadenzaOffPlaysOnAfterTwoSeconds() throws Exception {
        open("wherearyouwalk");
        assertEquals("Track will automatically pause at\nBar 12", ShadowToast.getTextOfLatestToast().toString());
        playToThePausePoint();
        play(2500);
        assertFalse(player("playerBase").getPlayWhenReady() || player("playerNB").getPlayWhenReady());

        prefs.edit().putBoolean("ppdisabled", true).commit();
        open("wherearyouwalk");
        assertEquals("Track will insert a two second\nsilence at bar 12", ShadowToast.getTextOfLatestToast().toString());
        playToThePausePoint();
        play(1900);
        assertFalse(player("playerBase").getPlayWhenReady());
        play(200);
        assertTrue(player("playerBase").getPlayWhenReady() && player("playerNB").getPlayWhenReady());
        play(400);
        assertTrue(player("playerBase").getCurrentPosition() > 3250);
    }

    private void playToThePausePoint() throws Exception {
        click(R.id.playButton);
        play(200);
        drag(R.id.sb_track_progress, 2800);
        for (int i = 0; i < 30 && activity.playing; i++) {
            play(40);
        }
        assertFalse(player("playerBase").getPlayWhenReady() || player("playerNB").getPlayWhenReady());
        assertInRange(player("playerBase").getCurrentPosition(), 3055, 3110);
        assertInRange(player("playerNB").getCurrentPosition(), 3055, 3110);
    }

    @Test
    public void vocalLineToggleOnlyWithTheNbFileSwapsTheVolumes() throws Exception {
        open("vaccai1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notebasherButtonID).getVisibility());
        click(R.id.notebasherButtonID);
        assertEquals("Vocal line on", ShadowToast.getTextOfLatestToast());
        assertEquals(0f, player("playerBase").getVolume(), 0);
        assertEquals(1f, player("playerNB").getVolume(), 0);
        click(R.id.notebasherButtonID);
        assertEquals("Vocal line off", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, player("playerBase").getVolume(), 0);
        assertEquals(0f, player("playerNB").getVolume(), 0);

        open("caromioben");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.notebasherButtonID).getVisibility());
    }

    @Test
    public void loadButtonAndBackPauseStopPollingAndClose() throws Exception {
        for (int way = 0; way < 2; way++) {
            open("vaccai1");
            click(R.id.playButton);
            play(200);
            if (way == 0) {
                click(R.id.loadButtonID);
            } else {
                activity.onBackPressed();
                shadowOf(getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            assertFalse(player("playerBase").getPlayWhenReady() || player("playerNB").getPlayWhenReady());
            int seen = ticks;
            Thread.sleep(200);
            shadowOf(getMainLooper()).idle();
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
        long at = player("playerBase").getCurrentPosition();
        controller.pause().stop();
        assertTrue(player("playerBase") == null && player("playerNB") == null);
        controller.start();
        ready();
        for (String name : new String[]{"playerBase", "playerNB"}) {
            assertEquals(at, player(name).getCurrentPosition());
            assertEquals(1.5f, player(name).getPlaybackParameters().speed, 1e-4);
            assertEquals(Math.pow(2, 2 / 12.0), player(name).getPlaybackParameters().pitch, 1e-4);
        }
        controller.resume();
        click(R.id.playButton);
        assertTrue(player("playerBase").getPlayWhenReady() && player("playerNB").getPlayWhenReady());
        assertEquals(0f, player("playerBase").getVolume(), 0);
        assertEquals(1f, player("playerNB").getVolume(), 0);
    }

    private void open(String filename) throws Exception {
        close();
        JSONObject node = new JSONObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty("firebase.database.file", "stubs/data/database.json"))))).getJSONObject("VocalAndroidBeta");
        JSONObject track = null;
        for (Iterator<String> it = node.keys(); it.hasNext(); ) {
            JSONObject t = node.getJSONObject(it.next());
            if (t.getString("filename").equals(filename)) {
                track = t;
            }
        }
        for (String suffix : new String[]{"0.m4a", "0NB.m4a"}) {
            File from = new File(System.getProperty("firebase.storage.dir", "stubs/data/bucket"),
                    track.getString("filedirectory") + filename + suffix);
            if (from.exists()) {
                Files.copy(from.toPath(), new File(app.getFilesDir(), filename + suffix).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        prefs.edit().putBoolean("tutorialDone", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Intent intent = new Intent(app, MainActivity.class);
        String[][] extras = {{"title", "title"}, {"composer", "composer"}, {"collectionFB", "collectionFB"},
                {"tempo", "origtempo"}, {"filedirectory", "filedirectory"}, {"key", "origkey"}, {"filename", "filename"},
                {"hastransposefiles", "hastransposefiles"}, {"filelocation", "filename"}, {"hasnotebasher", "hasnotebasher"},
                {"pauseposition", "pauseposition"}, {"pausebar", "pausebar"}};
        for (String[] e : extras) {
            intent.putExtra(e[0], track.getString(e[1]));
        }
        intent.putExtra("loadfrom", "local");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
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
        for (int i = 0; i < 500 && player("playerBase").getDuration() != 5000; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertEquals(5000, player("playerBase").getDuration());
    }

    /** Runs the players' clock on by ms, 40 ms for each tick of the poll loop while playing. */
    private void play(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 40) {
            for (int seen = ticks, i = 0; activity.playing && ticks == seen && i < 400; i++) {
                Thread.sleep(5);
                shadowOf(getMainLooper()).idle();
            }
            Thread.sleep(2);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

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

    private ExoPlayer player(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (ExoPlayer) field.get(activity);
    }

    private static void assertInRange(long value, long low, long high) {
        assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
    }
}
