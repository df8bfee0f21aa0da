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

    private void open(String filename) throws Exception {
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
                Files.copy(from.toPath(), new File(app.getFilesDir(), filename + suffix).toPath());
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
        for (int i = 0; i < 500 && player("playerBase").getDuration() != 5000; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertEquals(5000, player("playerBase").getDuration());
    }

    /** Runs the players' clock on by ms, 20 ms for each tick of the poll loop while playing. */
    private void play(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            for (int seen = ticks, i = 0; activity.playing && ticks == seen && i < 400; i++) {
                Thread.sleep(5);
                shadowOf(getMainLooper()).idle();
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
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
