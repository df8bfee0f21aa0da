/*
 * Plays a practice track through two ExoPlayer instances that are kept in step: a base track and
 * an optional vocal-line track, both read from files in the app's private storage whose names come
 * from the launching intent's extras. Pitch, chosen in semitones on a radio group, and tempo,
 * chosen on a seek bar, are merged into one PlaybackParameters object and applied to both players.
 * The vocal toggle decides which player is audible by setting volumes. A background poll thread,
 * restarted through updateThread, refreshes the time labels and progress bar and enforces an A-B
 * repeat and up to ten pause points through ppPause. Per-track pitch and tempo, along with a few
 * settings, are kept in SharedPreferences, and releasePlayer saves the position that
 * initialisePlayers seeks back to when the lifecycle rebuilds the players.
 */
package example.mediaplayer5.stanaudioplayer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;

import example.mediaplayer5.stanaudioplayer.Activities.ChyrtaMainTutorial;
import example.mediaplayer5.stanaudioplayer.Activities.NewAbout;
import example.mediaplayer5.stanaudioplayer.Activities.NewPrivacyPolicy;
import example.mediaplayer5.stanaudioplayer.Activities.NewTermsAndConditions;
import example.mediaplayer5.stanaudioplayer.databinding.MainActivityBinding;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity handles clicks for the previous and load buttons in onClick; the repeat buttons
 * registered with it here get their own listeners later in onCreate, and a View keeps only the
 * last click listener set on it.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Data-binding object for the layout; setPlaying keeps its playing variable equal to the field
     * below.
     */
    private MainActivityBinding binding;
    /**
     * Base track player. Its position and duration drive every time label, the loop and the pause
     * points. It is null between releasePlayer and the next initialisePlayers.
     */
    private SimpleExoPlayer playerBase;
    /**
     * Vocal-line player. It receives every seek, play, pause and parameter change that the base
     * player gets, and is heard only while the vocal toggle is on.
     */
    private SimpleExoPlayer playerNB;
    /**
     * True while both players are told to play. The poll loop repeats only while this holds, so
     * setting it false ends the loop at its next pass.
     */
    boolean playing = false;
    private RadioGroup radioGroup;
    private RadioButton rb_pitch_up1, rb_pitch_up2, rb_pitch_up3, rb_pitch_up4, rb_pitch_up5;
    private RadioButton rb_pitch_down1, rb_pitch_down2, rb_pitch_down3, rb_pitch_down4, rb_pitch_down5, rb_pitch_normal;
    private SeekBar sbTrackProgress;
    private Button prevButton, loadButton, setCloseGO, setOpenGO;
    private Button openRepeat, closeRepeat;
    private ToggleButton setRepeat, notebasher;
    private Button playButton;
    private TextView leftTime, rightTime, tempoResult, maintitle, composer;
    private Bundle extras;
    /**
     * A-B loop bounds in milliseconds of the base player. A value of 0 counts as unset, so the
     * repeat toggle refuses to loop while either bound is 0.
     */
    long openPosition = 0, closePosition = 0;
    boolean looping = false;
    /**
     * Pause points in milliseconds, where 0 means unset. The poll loop checks them in order and
     * stops at the first one that is 0. Here only pp01 is filled, from the "pauseposition" extra.
     */
    float pp01, pp02, pp03, pp04, pp05, pp06, pp07, pp08, pp09, pp10;
    private boolean playWhenReady = true;
    /**
     * Position saved by releasePlayer; initialisePlayers seeks both new players to it. It is 0 for
     * the first build.
     */
    private long playbackPosition = 0;
    /**
     * Set by releasePlayer so that the next initialisePlayers restarts the poll loop once;
     * initialisePlayers then clears it.
     */
    private boolean resuming = false;
    /**
     * When true, a pause point gives a two-second silence and then resumes; when false, playback
     * stays paused until the user presses play. It is stored under "ppdisabled" and flipped from
     * the menu.
     */
    private boolean ppdisabled = false;
    private float currentTempo = 1.0f;
    private float currentPitch = 1.0f;
    /**
     * Semitone offset of the checked pitch button, from -5 to +5. initialisePlayers applies it
     * again to rebuilt players.
     */
    private int playingPitch = 0;
    /**
     * Vocal toggle state. setPlaying and initialisePlayers read it to decide which player stays at
     * volume 0.
     */
    boolean notebasherplaying = false;
    private static final String PREFS_NAME = "myPrefsFile";
    private SharedPreferences myPrefs;
    /**
     * savestatesselected comes from "savestates" with a default of 1. When it is 1, pitch and
     * tempo are saved per track and restored on open.
     */
    int savestatesselected, transposefilesselected, userprefspitchselected, userprefstemposelected;
    /**
     * Last parameters applied to both players. changePitch replaces only the pitch and changeTempo
     * replaces only the speed, so each keeps the other's value.
     */
    private PlaybackParameters params;
    boolean tutorialDone = false;
    /**
     * Current poll thread. updateThread replaces it, and the navigation, lifecycle and release
     * paths interrupt it.
     */
    private Thread thread;
    /**
     * Seek bar value read at the start of the previous poll tick. The loop and pause checks
     * compare it with the live position, and the previous button resets it to 0.
     */
    long progress;

    /** Posts the resume after a pause point's two-second silence. */
    private final Handler handler = new Handler();

    /**
     * Setup runs in a fixed order: preferences and tutorial, a permission check that may return
     * early, view lookup, then track-specific work from the extras (players, tempo, key labels).
     * After that come the repeat and vocal listeners, and setupViews runs last so a restored pitch
     * reaches players that already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The binding inflates the layout and sets it as the content view. The findViewById calls
        // below look up views in this same layout.
        binding = DataBindingUtil.setContentView(this,R.layout.activity_main);
        binding.setPlaying(playing);

        this.progressDialog = new ProgressDialog(this);
        // Keeps the screen on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // With a default of 1, saved states are on unless the user has stored 0.
        savestatesselected = myPrefs.getInt("savestates", 1);
        transposefilesselected = myPrefs.getInt("transposefiles", 0);
        ppdisabled = myPrefs.getBoolean("ppdisabled", false);
        // One editor is shared by the tutorial flag, the tempo listener and the current-file
        // entries. Each commit writes synchronously.
        SharedPreferences.Editor editor = myPrefs.edit();

       tutorialDone = myPrefs.getBoolean("tutorialDone", false);
        // On first launch the tutorial opens on top of this activity. The flag is committed at
        // once, so it is already set when the tutorial is shown.
        if(!tutorialDone){
            Intent tutorialIntent = new Intent(this, ChyrtaMainTutorial.class);
            this.startActivity(tutorialIntent);
            editor.putBoolean("tutorialDone",true);
            editor.commit();
        }

        //Permissions
        String[] permissions = {
                Manifest.permission.ACCESS_NETWORK_STATE
        };

        // The flag turns false if any listed permission is not granted. ACCESS_NETWORK_STATE is a
        // normal-protection permission granted at install, so the early return below is normally
        // not taken.
        boolean permissionsOk = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsOk = false;
            }
        }
        if (!permissionsOk) {
            // Request code 0 is the one checked in onRequestPermissionsResult. The return skips
            // every view, listener and player setup below.
            ActivityCompat.requestPermissions(this, permissions, 0);
            return;
        }

        // Starts at speed 1 and pitch 1, which is unchanged playback. It must exist before
        // initialisePlayers, because changePitch and changeTempo read its other half.
        params = new PlaybackParameters(1.0f,1.0f);
        prevButton = (Button) findViewById(R.id.prevButton);
        loadButton = (Button) findViewById(R.id.loadButtonID);
        notebasher = (ToggleButton) findViewById(R.id.notebasherButtonID);

        // These clicks go to onClick.
        prevButton.setOnClickListener(this);
        notebasher.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        this.leftTime = findViewById(R.id.leftTime);
        this.rightTime = findViewById(R.id.rightTime);
        radioGroup = findViewById(R.id.radioGroup);

        rb_pitch_down5 = findViewById(R.id.rb_pitch_down5);
        rb_pitch_down4 = findViewById(R.id.rb_pitch_down4);
        rb_pitch_down3 = findViewById(R.id.rb_pitch_down3);
        rb_pitch_down2 = findViewById(R.id.rb_pitch_down2);
        rb_pitch_down1 = findViewById(R.id.rb_pitch_down1);
        rb_pitch_normal = findViewById(R.id.rb_pitch_normal);
        rb_pitch_up1 = findViewById(R.id.rb_pitch_up1);
        rb_pitch_up2 = findViewById(R.id.rb_pitch_up2);
        rb_pitch_up3 = findViewById(R.id.rb_pitch_up3);
        rb_pitch_up4 = findViewById(R.id.rb_pitch_up4);
        rb_pitch_up5 = findViewById(R.id.rb_pitch_up5);

        // The click listeners set on openRepeat, closeRepeat, setOpenGO and setCloseGO here are
        // replaced by the anonymous listeners further down.
        openRepeat = findViewById(R.id.setOpenRepeatButtonID);
        openRepeat.setOnClickListener(this);
        closeRepeat = findViewById(R.id.setCloseRepeatButtonID);
        closeRepeat.setOnClickListener(this);
        setRepeat = findViewById(R.id.setRepeatButtonGoID);
        setRepeat.setOnClickListener(this);
        setOpenGO = findViewById(R.id.setOpenGO);
        setOpenGO.setOnClickListener(this);
        setCloseGO = findViewById(R.id.setCloseGO);
        setCloseGO.setOnClickListener(this);
        tempoResult = (TextView) findViewById(R.id.tv_tempo);
        composer = findViewById(R.id.textViewComposer);

        playButton = findViewById(R.id.playButton);
        // Toggles play and pause, switches the icon, and restarts the poll loop. When playback has
        // just stopped, the new loop sees playing false and exits at once.
        playButton.setOnClickListener((v)->{
            setPlaying(!playing);
            playButton.setBackgroundResource(playing ? R.drawable.ic_pause_circle_outline_black_24dp : R.drawable.ic_play_circle_outline_black_24dp);
            updateThread();
        });

        // The extras may be null. In that case the block guarded by the null check below is
        // skipped, and onResume builds the players later from the file names saved in preferences.
        extras = getIntent().getExtras();

        sbTrackProgress = (SeekBar) findViewById(R.id.sb_track_progress);

        // binding.sbTrackProgress is the same view as sbTrackProgress, so the bar the poll loop
        // moves is the one this listener watches.
        binding.sbTrackProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The maximum follows the base player's duration on every change, so it is correct
                // once the duration is known and the loop starts moving the bar.
                sbTrackProgress.setMax((int)getDurationMSeconds());
                if (fromUser) {
                    // Only a drag updates the left label here; poll ticks set it themselves.
                    // Progress is in milliseconds and is formatted as mm:ss, so 75000 shows 01:15.
                    leftTime.setText(String.valueOf(new SimpleDateFormat("mm:ss").format(new Date(progress))));
                }
                if (fromUser){
                    Integer.parseInt(String.valueOf(extras.getString("pauseposition")));
                }

                // Reaching the maximum, for example 180000 of 180000 set by a poll tick at the end
                // of the track, sends both players back to 0.
                if (progress == seekBar.getMax()) {
                    seekTo(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Stops the poll loop while the finger is down, so ticks do not move the bar under
                // it.
                if (thread != null) {

                    thread.interrupt();

                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Seeks both players to the point where the finger lifted, then restarts polling.
                seekTo(sbTrackProgress.getProgress());
                updateThread();

            }
        });

        if(extras != null){
            loadButton.setText(extras.getString("title"));
            composer.setText(extras.getString("composer"));
            // The "tempo" extra must be an integer string, or parseInt throws
            // NumberFormatException. The label starts at the track's base tempo.
            int tempo = Integer.parseInt(String.valueOf(extras.getString("tempo")));
            tempoResult.setText("Tempo MM = " + String.valueOf(tempo));

            //TempoSeekBarChangeListener
            SeekBar sbtempo = (SeekBar) findViewById(R.id.sbtempo);

            // Progress 0 to 100 maps through getConvertedValue to speeds 0.5 to 1.5, with 50 as
            // normal speed.
            sbtempo.setMax(100);

            sbtempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    int tempo = Integer.parseInt(String.valueOf(extras.getString("tempo")));
                    // The label shows tempo × (progress + 50) / 100 in integer arithmetic. For
                    // tempo 120, progress 50 gives 120 and progress 0 gives 60. For tempo 90,
                    // progress 25 gives 6750 / 100 = 67.
                    tempoResult.setText("Tempo MM = " +  tempo * (sbtempo.getProgress()+ 50) / 100);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The key joins title and composer, matching the pitch key in setupViews.
                    // Speed is saved and applied only when the thumb is released, so a drag
                    // changes only the label.
                    editor.putInt("temposelectorstate" + extras.getString("title") + extras.getString("composer"), sbtempo.getProgress());
                    editor.commit();
                    changeTempo(getConvertedValue(sbtempo.getProgress()));
                }

            });

            // The directory and file name are saved so that onStart and onResume can rebuild the
            // players after a release, when the extras are not read again.
            String filedirectory = extras.getString("filedirectory");
            editor.putString("currentDirectory", extras.getString("filedirectory"));
            String filename = extras.getString("filename");
            editor.putString("currentFilename", extras.getString("filename"));
            editor.commit();

            // The vocal file is named after the track with "0NB.m4a" added, in internal storage.
            // The toggle is made visible only when that file exists.
            File notebasherfile = new File(getApplicationContext().getFilesDir(), filename + "0" + "NB" + ".m4a");
            if (notebasherfile.exists()) {
                notebasher.setVisibility(Button.VISIBLE);
            }

            // A nonzero "pauseposition" sets one pause point. The toast wording depends on
            // ppdisabled at start-up.
            if(Integer.parseInt(String.valueOf(extras.getString("pauseposition"))) != 0){

                String pausewarning = null;

                if (ppdisabled){
                    pausewarning = "Track will insert a two second\n" + "silence at bar " + extras.getString("pausebar");
                }
                else{
                    pausewarning = "Track will automatically pause at\n" + "Bar " + extras.getString("pausebar");
                }
                SpannableString spannableString = new SpannableString(pausewarning);
                AlignmentSpan alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                // Centres the toast's text; the span covers the message from its first character.
                spannableString.setSpan(alignmentSpan, 0, pausewarning.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                Toast toast = Toast.makeText(this, spannableString, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();

                // The value is parsed as a long and stored in a float, which holds whole
                // milliseconds exactly up to 2^24, about 4.6 hours.
                pp01 = Long.parseLong(String.valueOf(extras.getString("pauseposition")));
            }

            // The players must exist before the tempo and pitch calls below, because both calls go
            // straight to the two players.
            initialisePlayers(filename, filedirectory);
                // The radio group listener is attached later in setupViews, so this check only
                // marks the button. initialisePlayers has already applied playingPitch 0.
                rb_pitch_normal.setChecked(true);
            // With saved states on, the track opens at its saved tempo bar position.
            if (savestatesselected == 1){
                // A default of 50 gives speed 1.0 for a track with no saved tempo.
                sbtempo.setProgress(myPrefs.getInt("temposelectorstate" + extras.getString("title") + extras.getString("composer"), 50));
                changeTempo(getConvertedValue(sbtempo.getProgress()));
            }

                // Playback is still stopped at this point, so the thread started here finds
                // playing false and ends at once.
                updateThread();


            // Labels the eleven pitch buttons with the note names from five semitones below to
            // five above the track's key. The "key" extra must be present, or equals throws
            // NullPointerException. A key that matches no branch leaves the layout's own labels.
            // For example, "C" runs from G below to F above.
            if(extras.getString("key").equals("A")){
                rb_pitch_down5.setText("E");
                rb_pitch_down4.setText("F");
                rb_pitch_down3.setText("F#");
                rb_pitch_down2.setText("G");
                rb_pitch_down1.setText("Ab");
                rb_pitch_normal.setText("A");
                rb_pitch_up1.setText("Bb");
                rb_pitch_up2.setText("B");
                rb_pitch_up3.setText("C");
                rb_pitch_up4.setText("C#");
                rb_pitch_up5.setText("D");
            }
                if(extras.getString("key").equals("Bb")){
                    rb_pitch_down5.setText("F");
                    rb_pitch_down4.setText("Gb");
                    rb_pitch_down3.setText("G");
                    rb_pitch_down2.setText("Ab");
                    rb_pitch_down1.setText("A");
                    rb_pitch_normal.setText("Bb");
                    rb_pitch_up1.setText("B");
                    rb_pitch_up2.setText("C");
                    rb_pitch_up3.setText("Db");
                    rb_pitch_up4.setText("D");
                    rb_pitch_up5.setText("Eb");
                }
                if(extras.getString("key").equals("B")){
                    rb_pitch_down5.setText("F#");
                    rb_pitch_down4.setText("G");
                    rb_pitch_down3.setText("Ab");
                    rb_pitch_down2.setText("A");
                    rb_pitch_down1.setText("Bb");
                    rb_pitch_normal.setText("B");
                    rb_pitch_up1.setText("C");
                    rb_pitch_up2.setText("Db");
                    rb_pitch_up3.setText("D");
                    rb_pitch_up4.setText("Eb");
                    rb_pitch_up5.setText("E");
                }
            if(extras.getString("key").equals("C")){
                rb_pitch_down5.setText("G");
                rb_pitch_down4.setText("Ab");
                rb_pitch_down3.setText("A");
                rb_pitch_down2.setText("Bb");
                rb_pitch_down1.setText("B");
                rb_pitch_normal.setText("C");
                rb_pitch_up1.setText("Db");
                rb_pitch_up2.setText("D");
                rb_pitch_up3.setText("Eb");
                rb_pitch_up4.setText("E");
                rb_pitch_up5.setText("F");
            }
            // C# and Db name the same pitches, but each branch spells the neighbouring notes in
            // its own way, for example G# against Ab for five below.
            if(extras.getString("key").equals("C#")){
                rb_pitch_down5.setText("G#");
                rb_pitch_down4.setText("A");
                rb_pitch_down3.setText("Bb");
                rb_pitch_down2.setText("B");
                rb_pitch_down1.setText("C");
                rb_pitch_normal.setText("C#");
                rb_pitch_up1.setText("D");
                rb_pitch_up2.setText("Eb");
                rb_pitch_up3.setText("E");
                rb_pitch_up4.setText("F");
                rb_pitch_up5.setText("F#");
            }
            if(extras.getString("key").equals("Db")){
                rb_pitch_down5.setText("Ab");
                rb_pitch_down4.setText("A");
                rb_pitch_down3.setText("Bb");
                rb_pitch_down2.setText("B");
                rb_pitch_down1.setText("C");
                rb_pitch_normal.setText("Db");
                rb_pitch_up1.setText("D");
                rb_pitch_up2.setText("Eb");
                rb_pitch_up3.setText("E");
                rb_pitch_up4.setText("F");
                rb_pitch_up5.setText("Gb");
            }
            if(extras.getString("key").equals("D")){
                rb_pitch_down5.setText("A");
                rb_pitch_down4.setText("Bb");
                rb_pitch_down3.setText("B");
                rb_pitch_down2.setText("C");
                rb_pitch_down1.setText("Db");
                rb_pitch_normal.setText("D");
                rb_pitch_up1.setText("Eb");
                rb_pitch_up2.setText("E");
                rb_pitch_up3.setText("F");
                rb_pitch_up4.setText("F#");
                rb_pitch_up5.setText("G");
            }
            if(extras.getString("key").equals("D#")){
                rb_pitch_down5.setText("A#");
                rb_pitch_down4.setText("B");
                rb_pitch_down3.setText("C");
                rb_pitch_down2.setText("C#");
                rb_pitch_down1.setText("D");
                rb_pitch_normal.setText("D#");
                rb_pitch_up1.setText("E");
                rb_pitch_up2.setText("F");
                rb_pitch_up3.setText("F#");
                rb_pitch_up4.setText("G");
                rb_pitch_up5.setText("G#");
            }
            if(extras.getString("key").equals("Eb")){
                rb_pitch_down5.setText("Bb");
                rb_pitch_down4.setText("B");
                rb_pitch_down3.setText("C");
                rb_pitch_down2.setText("Db");
                rb_pitch_down1.setText("D");
                rb_pitch_normal.setText("Eb");
                rb_pitch_up1.setText("E");
                rb_pitch_up2.setText("F");
                rb_pitch_up3.setText("F#");
                rb_pitch_up4.setText("G");
                rb_pitch_up5.setText("Ab");
            }
            if(extras.getString("key").equals("E")){
                rb_pitch_down5.setText("B");
                rb_pitch_down4.setText("C");
                rb_pitch_down3.setText("Db");
                rb_pitch_down2.setText("D");
                rb_pitch_down1.setText("Eb");
                rb_pitch_normal.setText("E");
                rb_pitch_up1.setText("F");
                rb_pitch_up2.setText("F#");
                rb_pitch_up3.setText("G");
                rb_pitch_up4.setText("Ab");
                rb_pitch_up5.setText("A");
            }
            if(extras.getString("key").equals("F")){
                rb_pitch_down5.setText("C");
                rb_pitch_down4.setText("Db");
                rb_pitch_down3.setText("D");
                rb_pitch_down2.setText("Eb");
                rb_pitch_down1.setText("E");
                rb_pitch_normal.setText("F");
                rb_pitch_up1.setText("F#");
                rb_pitch_up2.setText("G");
                rb_pitch_up3.setText("Ab");
                rb_pitch_up4.setText("A");
                rb_pitch_up5.setText("Bb");
            }
            if(extras.getString("key").equals("F#")){
                rb_pitch_down5.setText("C#");
                rb_pitch_down4.setText("D");
                rb_pitch_down3.setText("Eb");
                rb_pitch_down2.setText("E");
                rb_pitch_down1.setText("F");
                rb_pitch_normal.setText("F#");
                rb_pitch_up1.setText("G");
                rb_pitch_up2.setText("Ab");
                rb_pitch_up3.setText("A");
                rb_pitch_up4.setText("Bb");
                rb_pitch_up5.setText("B");
            }
            if(extras.getString("key").equals("Gb")){
                rb_pitch_down5.setText("Db");
                rb_pitch_down4.setText("D");
                rb_pitch_down3.setText("Eb");
                rb_pitch_down2.setText("E");
                rb_pitch_down1.setText("F");
                rb_pitch_normal.setText("Gb");
                rb_pitch_up1.setText("G");
                rb_pitch_up2.setText("Ab");
                rb_pitch_up3.setText("A");
                rb_pitch_up4.setText("Bb");
                rb_pitch_up5.setText("B");
            }
            if(extras.getString("key").equals("G")){
                rb_pitch_down5.setText("D");
                rb_pitch_down4.setText("Eb");
                rb_pitch_down3.setText("E");
                rb_pitch_down2.setText("F");
                rb_pitch_down1.setText("F#");
                rb_pitch_normal.setText("G");
                rb_pitch_up1.setText("Ab");
                rb_pitch_up2.setText("A");
                rb_pitch_up3.setText("Bb");
                rb_pitch_up4.setText("B");
                rb_pitch_up5.setText("C");
            }
            if(extras.getString("key").equals("G#")){
                rb_pitch_down5.setText("D#");
                rb_pitch_down4.setText("E");
                rb_pitch_down3.setText("F");
                rb_pitch_down2.setText("F#");
                rb_pitch_down1.setText("G");
                rb_pitch_normal.setText("G#");
                rb_pitch_up1.setText("A");
                rb_pitch_up2.setText("Bb");
                rb_pitch_up3.setText("B");
                rb_pitch_up4.setText("C");
                rb_pitch_up5.setText("C#");
            }
            if(extras.getString("key").equals("Ab")){
                rb_pitch_down5.setText("Eb");
                rb_pitch_down4.setText("E");
                rb_pitch_down3.setText("F");
                rb_pitch_down2.setText("Gb");
                rb_pitch_down1.setText("G");
                rb_pitch_normal.setText("Ab");
                rb_pitch_up1.setText("A");
                rb_pitch_up2.setText("Bb");
                rb_pitch_up3.setText("B");
                rb_pitch_up4.setText("C");
                rb_pitch_up5.setText("Db");
            }

        }

        // Records the base player's current position as the loop start and shows it as mm:ss.
        openRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPosition = getPositionMSeconds();
                openRepeat.setText(String.valueOf(new SimpleDateFormat("mm:ss").format(new Date(openPosition))));
            }
        });

        // Records the loop end in the same way.
        closeRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePosition = getPositionMSeconds();
                closeRepeat.setText(String.valueOf(new SimpleDateFormat("mm:ss").format(new Date(closePosition))));
            }
        });

        // Looping turns on only with both bounds set and the end after the start; for example,
        // 30000 and 45000 turn it on. Otherwise the toggle is forced off. That inner
        // setChecked(false) calls this listener once more with false, and the next call finds the
        // state unchanged, so it does not recurse further.
        setRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && openPosition != 0 && closePosition != 0 && closePosition > openPosition) {
                    looping = true;
                } else {
                    looping = false;
                    setRepeat.setChecked(false);
                }
            }
        });

        // First step of the two-step repeat setup. It records the start, replaces itself with the
        // start display, and reveals the button for the end.
        setOpenGO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPosition = getPositionMSeconds();
                openRepeat.setText(String.valueOf(new SimpleDateFormat("mm:ss").format(new Date(openPosition))));

                setOpenGO.setVisibility(Button.INVISIBLE);
                openRepeat.setVisibility(Button.VISIBLE);
                setCloseGO.setVisibility(Button.VISIBLE);
            }
        });

        // Records the end. Looping is enabled only if the end is after the start. setChecked(true)
        // also runs the toggle listener, which checks both bounds again. With a start of 0 and an
        // end of 20000, that listener turns looping back off and unchecks the toggle.
        setCloseGO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePosition = getPositionMSeconds();
                closeRepeat.setText(String.valueOf(new SimpleDateFormat("mm:ss").format(new Date(closePosition))));

                setCloseGO.setVisibility(Button.INVISIBLE);
                closeRepeat.setVisibility(Button.VISIBLE);

                if(closePosition>openPosition){
                    setRepeat.setVisibility(Button.VISIBLE);
                    looping = true;
                    setRepeat.setChecked(true);
                }
            }
        });

        // Both players keep running in step, and only their volumes swap: on gives the vocal track
        // volume 1 and the base track 0, off does the reverse. The players must exist when this
        // toggle is used.
        notebasher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    notebasherplaying = true;
                    notebasher.setBackgroundResource(R.drawable.ic_record_voice_over);
                    String notebasheron = "Vocal line on";
                    playerNB.setVolume(1.0f);
                    playerBase.setVolume(0.0f);
                    Toast toast = Toast.makeText(MainActivity.this,notebasheron,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                }
                else{
                    notebasherplaying = false;
                    notebasher.setBackgroundResource(R.drawable.ic_voice_over_off);
                    String notebasherOFF = "Vocal line off";
                    playerBase.setVolume(1.0f);
                    playerNB.setVolume(0.0f);
                    Toast toast = Toast.makeText(MainActivity.this,notebasherOFF,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                }
            }
        });

        // Runs after the extras block, so a saved pitch chosen in setupViews reaches players that
        // already exist.
        setupViews();
    }

    /**
     * Builds fresh players for the base file, the track name plus "0.m4a", and the vocal file, the
     * track name plus "0NB.m4a", both in internal storage. Each is given its item and prepared.
     * The method then seeks to the saved position and applies the pitch and speed again. The new
     * players are left paused with the play icon shown.
     */
    public void initialisePlayers(String fileName, String filedirectory){
        playerBase = new SimpleExoPlayer.Builder(this).build();
        playerNB = new SimpleExoPlayer.Builder(this).build();

        File filetoplay = new File(getApplicationContext().getFilesDir(), fileName + "0" + ".m4a");
        File filetoplayNB = new File(getApplicationContext().getFilesDir(), fileName + "0" + "NB" + ".m4a");

        Uri uri = Uri.fromFile(filetoplay);
        Uri uriNB = Uri.fromFile(filetoplayNB);

        MediaItem newitem = MediaItem.fromUri(uri);
        MediaItem newitemNB = MediaItem.fromUri(uriNB);

        playerBase.setMediaItem(newitem);
        playerNB.setMediaItem(newitemNB);
        playerBase.prepare();
        playerNB.prepare();

        // Before the first release playbackPosition is 0, so a first build starts at the
        // beginning.
        seekTo(playbackPosition);
        // changePitch builds its parameters from params.speed, so this one call also carries the
        // last tempo over to the new players.
        changePitch(playingPitch);
        // New players start at volume 1: with the vocal line on, the base track stays silent as
        // the toggle shows.
        if (notebasherplaying) playerBase.setVolume(0.0f);
        // New players are not playing, so the flag is reset to match them and the icon below.
        playing = false;
        if (resuming) updateThread();
        resuming = false;

        playButton.setBackgroundResource(R.drawable.ic_play_circle_outline_black_24dp);
    }

    /**
     * With saved states off, the normal pitch is checked before the listener is attached, so
     * nothing is saved or applied again. Each listener case saves the offset when saved states are
     * on and resizes the labels around the choice. It then applies the pitch and stores it in
     * playingPitch.
     */
    private void setupViews() {
        if (savestatesselected == 0){
            binding.radioGroup.check(binding.rbPitchNormal.getId());
        }

        // The lambda's radioGroup parameter hides the field of the same name, and i is the id of
        // the newly checked button.
        radioGroup.setOnCheckedChangeListener((radioGroup, i) -> {

            SharedPreferences.Editor editor = myPrefs.edit();

            switch (i) {
                case R.id.rb_pitch_down1:
                    // The key is "pitchselectorstate" plus title and composer, so the extras must
                    // be present when saved states are on.
                    if(savestatesselected == 1){
                        editor.putInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), -1);
                        editor.commit();
                    }
                    rb_pitch_down1.setChecked(true);
                    // Text sizes fall off with distance from the chosen button: 18 for the choice,
                    // 14 one step away, 12 two steps away, and 10 for the rest. Buttons at the
                    // edge have neighbours on one side only.
                    rb_pitch_down5.setTextSize(10.0f);
                    rb_pitch_down4.setTextSize(10.0f);
                    rb_pitch_down3.setTextSize(12.0f);
                    rb_pitch_down2.setTextSize(14.0f);
                    rb_pitch_down1.setTextSize(18.0f);
                    rb_pitch_normal.setTextSize(14.0f);
                    rb_pitch_up1.setTextSize(12.0f);
                    rb_pitch_up2.setTextSize(10.0f);
                    rb_pitch_up3.setTextSize(10.0f);
                    rb_pitch_up4.setTextSize(10.0f);
                    rb_pitch_up5.setTextSize(10.0f);
                    // playingPitch is recorded as well so that initialisePlayers can apply the
                    // same semitone offset to rebuilt players.
                    changePitch(-1);
                    playingPitch = -1;
                    break;
                case R.id.rb_pitch_down2:
                    if(savestatesselected == 1){
                        editor.putInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), -2);
                        editor.commit();
                    }
                    rb_pitch_down2.setChecked(true);
                    rb_pitch_down5.setTextSize(10.0f);
                    rb_pitch_down4.setTextSize(12.0f);
                    rb_pitch_down3.setTextSize(14.0f);
                    rb_pitch_down2.setTextSize(18.0f);
                    rb_pitch_down1.setTextSize(14.0f);
                    rb_pitch_normal.setTextSize(12.0f);
                    rb_pitch_up1.setTextSize(10.0f);
                    rb_pitch_up2.setTextSize(10.0f);
                    rb_pitch_up3.setTextSize(10.0f);
                    rb_pitch_up4.setTextSize(10.0f);
                    rb_pitch_up5.setTextSize(10.0f);
                    changePitch(-2);
                    playingPitch = -2;
                    break;
                case R.id.rb_pitch_down3:
                    if(savestatesselected == 1){
                        editor.putInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), -3);
                        editor.commit();
                    }
                    rb_pitch_down3.setChecked(true);
                    rb_pitch_down5.setTextSize(12.0f);
                    rb_pitch_down4.setTextSize(14.0f);
                    rb_pitch_down3.setTextSize(18.0f);
                    rb_pitch_down2.setTextSize(14.0f);
                    rb_pitch_down1.setTextSize(12.0f);
                    rb_pitch_normal.setTextSize(10.0f);
                    rb_pitch_up1.setTextSize(10.0f);
                    rb_pitch_up2.setTextSize(10.0f);
                    rb_pitch_up3.setTextSize(10.0f);
                    rb_pitch_up4.setTextSize(10.0f);
                    rb_pitch_up5.setTextSize(10.0f);
                    changePitch(-3);
                    playingPitch = -3;
                    break;
                case R.id.rb_pitch_down4:
                    if(savestatesselected == 1){
                        editor.putInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), -4);
                        editor.commit();
                    }
                    rb_pitch_down4.setChecked(true);
                    rb_pitch_down5.setTextSize(14.0f);
                    rb_pitch_down4.setTextSize(18.0f);
                    rb_pitch_down3.setTextSize(14.0f);
                    rb_pitch_down2.setTextSize(12.0f);
                    rb_pitch_down1.setTextSize(10.0f);
                    rb_pitch_normal.setTextSize(10.0f);
                    rb_pitch_up1.setTextSize(10.0f);
                    rb_pitch_up2.setTextSize(10.0f);
                    rb_pitch_up3.setTextSize(10.0f);
                    rb_pitch_up4.setTextSize(10.0f);
                    rb_pitch_up5.setTextSize(10.0f);
                    changePitch(-4);
                    playingPitch = -4;
                    break;
                case R.id.rb_pitch_down5:
                    if(savestatesselected == 1){
                        editor.putInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), -5);
                        editor.commit();
                    }
                    rb_pitch_down5.setChecked(true);
                    rb_pitch_down5.setTextSize(18.0f);
                    rb_pitch_down4.setTextSize(14.0f);
                    rb_pitch_down3.setTextSize(12.0f);
                    rb_pitch_down2.setTextSize(10.0f);
                    rb_pitch_down1.setTextSize(10.0f);
                    rb_pitch_normal.setTextSize(10.0f);
                    rb_pitch_up1.setTextSize(10.0f);
                    rb_pitch_up2.setTextSize(10.0f);
                    rb_pitch_up3.setTextSize(10.0f);
                    rb_pitch_up4.setTextSize(10.0f);
                    rb_pitch_up5.setTextSize(10.0f);
                    changePitch(-5);
                    playingPitch = -5;
                    break;
                // Offset 0 gives changePitch a ratio of 2^0 = 1, which is the original key.
                case R.id.rb_pitch_normal:
                    if(savestatesselected == 1){
                        editor.putInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), 0);
                        editor.commit();
                    }
                    rb_pitch_normal.setChecked(true);
                    rb_pitch_down5.setTextSize(10.0f);
                    rb_pitch_down4.setTextSize(10.0f);
                    rb_pitch_down3.setTextSize(10.0f);
                    rb_pitch_down2.setTextSize(12.0f);
                    rb_pitch_down1.setTextSize(14.0f);
                    rb_pitch_normal.setTextSize(18.0f);
                    rb_pitch_up1.setTextSize(14.0f);
                    rb_pitch_up2.setTextSize(12.0f);
                    rb_pitch_up3.setTextSize(10.0f);
                    rb_pitch_up4.setTextSize(10.0f);
                    rb_pitch_up5.setTextSize(10.0f);
                    changePitch(0);
                    playingPitch = 0;
                    break;
                case R.id.rb_pitch_up1:
                    if(savestatesselected == 1){
                        editor.putInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), +1);
                        editor.commit();
                    }
                    rb_pitch_up1.setChecked(true);
                    rb_pitch_down5.setTextSize(10.0f);
                    rb_pitch_down4.setTextSize(10.0f);
                    rb_pitch_down3.setTextSize(10.0f);
                    rb_pitch_down2.setTextSize(10.0f);
                    rb_pitch_down1.setTextSize(12.0f);
                    rb_pitch_normal.setTextSize(14.0f);
                    rb_pitch_up1.setTextSize(18.0f);
                    rb_pitch_up2.setTextSize(14.0f);
                    rb_pitch_up3.setTextSize(12.0f);
                    rb_pitch_up4.setTextSize(10.0f);
                    rb_pitch_up5.setTextSize(10.0f);
                    changePitch(+1);
                    playingPitch = 1;
                    break;
                case R.id.rb_pitch_up2:
                    if(savestatesselected == 1){
                        editor.putInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), +2);
                        editor.commit();
                    }
                    rb_pitch_up2.setChecked(true);
                    rb_pitch_down5.setTextSize(10.0f);
                    rb_pitch_down4.setTextSize(10.0f);
                    rb_pitch_down3.setTextSize(10.0f);
                    rb_pitch_down2.setTextSize(10.0f);
                    rb_pitch_down1.setTextSize(10.0f);
                    rb_pitch_normal.setTextSize(12.0f);
                    rb_pitch_up1.setTextSize(14.0f);
                    rb_pitch_up2.setTextSize(18.0f);
                    rb_pitch_up3.setTextSize(14.0f);
                    rb_pitch_up4.setTextSize(12.0f);
                    rb_pitch_up5.setTextSize(10.0f);
                    changePitch(+2);
                    playingPitch = 2;
                    break;
                case R.id.rb_pitch_up3:
                    if(savestatesselected == 1){
                        editor.putInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), +3);
                        editor.commit();
                    }
                    rb_pitch_up3.setChecked(true);
                    rb_pitch_down5.setTextSize(10.0f);
                    rb_pitch_down4.setTextSize(10.0f);
                    rb_pitch_down3.setTextSize(10.0f);
                    rb_pitch_down2.setTextSize(10.0f);
                    rb_pitch_down1.setTextSize(10.0f);
                    rb_pitch_normal.setTextSize(10.0f);
                    rb_pitch_up1.setTextSize(12.0f);
                    rb_pitch_up2.setTextSize(14.0f);
                    rb_pitch_up3.setTextSize(18.0f);
                    rb_pitch_up4.setTextSize(14.0f);
                    rb_pitch_up5.setTextSize(12.0f);
                    changePitch(+3);
                    playingPitch = 3;
                    break;
                case R.id.rb_pitch_up4:
                    if(savestatesselected == 1){
                        editor.putInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), +4);
                        editor.commit();
                    }
                    rb_pitch_up4.setChecked(true);
                    rb_pitch_down5.setTextSize(10.0f);
                    rb_pitch_down4.setTextSize(10.0f);
                    rb_pitch_down3.setTextSize(10.0f);
                    rb_pitch_down2.setTextSize(10.0f);
                    rb_pitch_down1.setTextSize(10.0f);
                    rb_pitch_normal.setTextSize(10.0f);
                    rb_pitch_up1.setTextSize(10.0f);
                    rb_pitch_up2.setTextSize(12.0f);
                    rb_pitch_up3.setTextSize(14.0f);
                    rb_pitch_up4.setTextSize(18.0f);
                    rb_pitch_up5.setTextSize(14.0f);
                    changePitch(+4);
                    playingPitch = 4;
                    break;
                // Five semitones up gives a frequency ratio of about 1.335.
                case R.id.rb_pitch_up5:
                    if(savestatesselected == 1){
                        editor.putInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), +5);
                        editor.commit();
                    }
                    rb_pitch_up5.setChecked(true);
                    rb_pitch_down5.setTextSize(10.0f);
                    rb_pitch_down4.setTextSize(10.0f);
                    rb_pitch_down3.setTextSize(10.0f);
                    rb_pitch_down2.setTextSize(10.0f);
                    rb_pitch_down1.setTextSize(10.0f);
                    rb_pitch_normal.setTextSize(10.0f);
                    rb_pitch_up1.setTextSize(10.0f);
                    rb_pitch_up2.setTextSize(10.0f);
                    rb_pitch_up3.setTextSize(12.0f);
                    rb_pitch_up4.setTextSize(14.0f);
                    rb_pitch_up5.setTextSize(18.0f);
                    changePitch(+5);
                    playingPitch = 5;
                    break;
                default:
                    break;
            }
        });
        // With saved states on, the track opens at its saved pitch, chosen through the listener.
        if (savestatesselected == 1 && extras != null){
            // The array runs from five down to five up, so index 5 + offset picks the button. A
            // saved -2 gives index 3, down2, and a missing value gives index 5, normal. Only
            // offsets from -5 to +5 are ever written, which keeps the index between 0 and 10.
            RadioButton[] pitches = {rb_pitch_down5, rb_pitch_down4, rb_pitch_down3, rb_pitch_down2, rb_pitch_down1, rb_pitch_normal,
                    rb_pitch_up1, rb_pitch_up2, rb_pitch_up3, rb_pitch_up4, rb_pitch_up5};
            // check() runs the listener above, which applies the saved pitch and writes the same
            // value back.
            radioGroup.check(pitches[5 + myPrefs.getInt("pitchselectorstate" + extras.getString("title") + extras.getString("composer"), 0)].getId());
        }
    }

        ProgressDialog progressDialog;

    /**
     * Previous rewinds both players to 0. It also resets progress, so the next tick's pause checks
     * treat every point ahead as not yet passed. Load pauses, stops polling and finishes this
     * activity; the players are released later in onStop and onDestroy.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.prevButton:
                seekTo(0);
                progress = 0;
                updateThread();
                break;
            case R.id.loadButtonID:
                if (playing) {
                    setPlaying(!playing);
                }
                if (thread != null) {
                    thread.interrupt();
                }
                finish();

                break;
        }
    }

    /**
     * Back does the same as the load button: pause, stop polling, finish.
     */
    @Override
    public void onBackPressed() {
        if (playing) {
            setPlaying(!playing);
        }
        if (thread != null) {
            thread.interrupt();
        }
        finish();
    }

    /**
     * Stops both players at a pause point and restarts polling. With ppdisabled set, playback
     * resumes on its own after 2000 ms, which gives the two-second silence described in the
     * start-up toast.
     */
    public void ppPause(float pppausePosition){
        // Pauses both players before the seek below, so neither one plays past the pause point.
        setPlaying(false);
        // playing is now false, so this always shows the play icon.
        playButton.setBackgroundResource(playing ? R.drawable.ic_pause_circle_outline_black_24dp : R.drawable.ic_play_circle_outline_black_24dp);
        // Jumps to 55 ms past the pause point, so resuming does not hit it again. For example,
        // pp01 = 10000 seeks to 10055.
        seekTo((long) pppausePosition + 55);
        // ppPause is called from a poll tick. This replaces that tick's thread with one that finds
        // playing false and ends, so polling stops until the user presses play or the delayed
        // resume below runs.
        updateThread();
        if(ppdisabled == true){
            // with pause points disabled, resume after a two second silence
            // Runs on the UI thread's looper, where the activity and its handler were created.
            // releasePlayer drops the resume if the player is left during the silence.
            handler.postDelayed(new Runnable() {
                // The resume sets playing and the icon again and restarts the poll loop. Because
                // of the 55 ms skip, the first resumed tick starts past the pause point.
                @Override
                public void run() {
                            setPlaying(true);
                    playButton.setBackgroundResource(playing ? R.drawable.ic_pause_circle_outline_black_24dp : R.drawable.ic_play_circle_outline_black_24dp);
                    updateThread();
                        }
            }, 2000);

        }

    }

    /**
     * Starts a poll loop that updates the time labels and seek bar about every 50 ms. It also
     * enforces the A-B loop and the pause points. The loop ends when playing turns false or when
     * the thread is interrupted during its sleep. Every call first stops the thread it replaces,
     * so only one loop polls the players.
     */
    public void updateThread(){
        // Interrupting the old thread before starting a new one keeps a single loop polling the
        // players.
        if (thread != null) thread.interrupt();
        thread = new Thread(){
            @Override
            public void run() {
                try {
                    while (playing) {
                        // The first update comes 50 ms after start. If an interrupt arrives
                        // outside the sleep, the flag stays set and the next sleep throws at once,
                        // so the loop still ends within one pass.
                        Thread.sleep(50);
                        // Views may only be touched on the UI thread, so each tick posts its work
                        // there rather than running it on this thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A tick queued before releasePlayer finds no players.
                                if (playerBase == null) return;
                                // progress is read before the seek bar is moved to the current
                                // position. The loop check below therefore uses the position from
                                // the previous tick; the pause checks compare it with the current
                                // one.
                                progress = sbTrackProgress.getProgress();
                                // Left label shows the live position and right label the duration,
                                // both as mm:ss.
                                leftTime.setText(String.valueOf(new SimpleDateFormat("mm:ss").format(new Date(getPositionMSeconds()))));
                                rightTime.setText(String.valueOf(new SimpleDateFormat("mm:ss").format(new Date(getDurationMSeconds()))));
                                // Moving the bar also runs the seek bar listener, which updates
                                // the maximum and rewinds at the end of the track.
                                sbTrackProgress.setProgress((int) getPositionMSeconds());
                                if (looping) {
                                    // The check uses the previous tick's progress. With a start of
                                    // 30000 and an end of 45000, a tick whose previous value was
                                    // 45020 seeks both players back to 30000.
                                    if (progress > closePosition) {
                                        seekTo(openPosition);
                                    }
                                }
                                // pause points are checked in order up to the first unset one
                                if (pp01 != 0){
                                    // A pause point is hit on the one tick where playback passes
                                    // it, from the last tick's progress to the current position,
                                    // however far a tick moves at a fast tempo or a late tick.
                                    // For example, with pp01 = 10000, progress 9980 and position
                                    // 10100 trigger it.
                                    if (progress <= pp01 && getPositionMSeconds() > pp01){
                                        // The float pause point is truncated to a long in ppPause
                                        // before the 55 ms is added.
                                        ppPause(pp01);
                                    }
                                    // Each later pause point is checked only if every earlier one
                                    // is set, so points must fill pp01 onward with no gaps.
                                    if (pp02 != 0){
                                        if (progress <= pp02 && getPositionMSeconds() > pp02){
                                            ppPause(pp02);
                                        }
                                        if (pp03 != 0){
                                            if (progress <= pp03 && getPositionMSeconds() > pp03){
                                                ppPause(pp03);
                                            }
                                            if (pp04 != 0){
                                                if (progress <= pp04 && getPositionMSeconds() > pp04){
                                                    ppPause(pp04);
                                                }
                                                if (pp05 != 0){
                                                    if (progress <= pp05 && getPositionMSeconds() > pp05){
                                                        ppPause(pp05);
                                                    }
                                                    if (pp06 != 0){
                                                        if (progress <= pp06 && getPositionMSeconds() > pp06){
                                                            ppPause(pp06);
                                                        }
                                                        if (pp07 != 0){
                                                            if (progress <= pp07 && getPositionMSeconds() > pp07){
                                                                ppPause(pp07);
                                                            }
                                                            if (pp08 != 0){
                                                                if (progress <= pp08 && getPositionMSeconds() > pp08){
                                                                    ppPause(pp08);
                                                                }
                                                                if (pp09 != 0){
                                                                    if (progress <= pp09 && getPositionMSeconds() > pp09){
                                                                        ppPause(pp09);
                                                                    }
                                                                    if (pp10 != 0){
                                                                        if (progress <= pp10 && getPositionMSeconds() > pp10){
                                                                            ppPause(pp10);
                                                                        }
                                                                    }

                                                                }

                                                            }

                                                        }

                                                    }

                                                }

                                            }

                                        }

                                    }

                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // An interrupt is the usual way this loop is stopped. The stack trace is
                    // printed and the thread ends.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.main_menu2, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // One send intent serves both the contact item and the track-request item. Its
        // message/rfc822 type limits the chooser to mail apps.
        final Intent mail = new Intent(Intent.ACTION_SEND);
        switch (item.getItemId()) {
            case R.id.contact:
                // Contact fills in a fixed recipient and subject, then lets the user pick a mail
                // client.
                mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@backing-tracks.example"});
                mail.putExtra(Intent.EXTRA_SUBJECT, "Backing Tracks enquiry (Android)");
                mail.setType("message/rfc822");
                startActivity(Intent.createChooser(mail, "Choose an email client"));
                break;
            case R.id.about:
                Intent about = new Intent(this, NewAbout.class);

                startActivity(about);
                break;
            case R.id.privacy_policy:
                Intent privacyPolicy = new Intent(this, NewPrivacyPolicy.class);

                startActivity(privacyPolicy);
                break;
            case R.id.tsandcs:
                Intent tsandcs = new Intent(this, NewTermsAndConditions.class);

                startActivity(tsandcs);
                break;
            case R.id.showTutorial:
                Intent showTut = new Intent(this, ChyrtaMainTutorial.class);
                startActivity(showTut);
                break;
            // Flips the pause-point mode and stores it. The new mode applies from the next pause
            // point onward. The toast shown at start-up keeps the wording it was given.
            case R.id.ppdisabled:
                SharedPreferences.Editor editor = myPrefs.edit();
                myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

                if (ppdisabled == true){
                    editor.putBoolean("ppdisabled",false);
                    ppdisabled = false;
                    editor.commit();
                    Toast.makeText(this, "Cadenza function enabled", Toast.LENGTH_SHORT).show();
                }
                else{
                    editor.putBoolean("ppdisabled",true);
                    ppdisabled = true;
                    editor.commit();
                    Toast.makeText(this, "Cadenza function disabled", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancelSubscription:

                // Opens the store's subscription page in whichever app handles the link.
                Intent subscriptions = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=$sku&package=$packageName"));
                startActivity(subscriptions);
                break;

            case R.id.requestATrack:
                // Same recipient as contact, with a request subject and a starter line in the
                // message body.
                mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@backing-tracks.example"});
                mail.putExtra(Intent.EXTRA_SUBJECT, "Backing Tracks track request");
                mail.putExtra(Intent.EXTRA_TEXT, "I would like to request the following track (Android): ");
                mail.setType("message/rfc822");
                startActivity(Intent.createChooser(mail, "Choose an email client"));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 matches the request made in onCreate. A toast is shown for each denied
        // permission, and the setup skipped in onCreate is not run again here.
        if (requestCode == 0 && grantResults.length >= 1 && grantResults.length == permissions.length) {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    Context context = getApplicationContext();
                    CharSequence text = "Please allow all permissions for the app.";
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
            }
        }
    }

    /**
     * Updates the flag and the binding, then plays or pauses both players together. Both players
     * must exist when this is called.
     */
    private void setPlaying(boolean playing) {
        this.playing = playing;
        binding.setPlaying(playing);
        // Keeps the vocal player muted while the toggle is off, since new players start at volume
        // 1.
        if (!notebasherplaying){
            playerNB.setVolume(0.0f);
        }
        if (playing) {
            // setPlayWhenReady starts playback as soon as each player is ready, and the base and
            // vocal players are started one after the other.
            playerBase.setPlayWhenReady(true);
            playerNB.setPlayWhenReady(true);
        } else {
            playerBase.pause();
            playerNB.pause();
        }
    }

    /**
     * Seeks both players to the same millisecond so the vocal line stays aligned with the base
     * track.
     */
    private void seekTo(long milliseconds) {
        playerBase.seekTo(milliseconds);
        playerNB.seekTo(milliseconds);
    }

    /**
     * Duration comes from the base player only. ExoPlayer returns C.TIME_UNSET until the duration
     * is known.
     */
    private long getDurationMSeconds() {
        return playerBase.getDuration();
    }

    /**
     * The base player's position is what all loop, pause and label logic compares against.
     */
    private long getPositionMSeconds() {
        return playerBase.getCurrentPosition();
    }

    /**
     * Each semitone multiplies frequency by 2^(1/12). So +1 gives about 1.0595, +5 about 1.3348
     * and -5 about 0.7492, while the playback speed is left unchanged.
     */
    private void changePitch(int semitoneUpDown) {

        // frequency ratio for the given number of semitones
        float pitchx =  (float) Math.pow(2, semitoneUpDown / 12f);
        // Stored here; the file itself never reads it back.
        currentPitch = pitchx;
        // params is rebuilt with the speed last set by changeTempo. A pitch change therefore does
        // not reset the tempo, and the reverse also holds.
        params = new PlaybackParameters(params.speed, pitchx);
        // Both players get the same object, so the base and vocal tracks share the same pitch and
        // speed.
        playerBase.setPlaybackParameters(params);
        playerNB.setPlaybackParameters(params);
    }

    /**
     * tempoX comes from getConvertedValue and lies between 0.5 and 1.5. The pitch already in
     * params is kept.
     */
    private void changeTempo(float tempoX) {
        params = new PlaybackParameters(tempoX, params.pitch);
        playerBase.setPlaybackParameters(params);
        playerBase.setPlaybackParameters(params);
        playerNB.setPlaybackParameters(params);
    }

    /**
     * From API 24, an activity can stay visible while paused in multi-window mode. Players are
     * therefore created in onStart, unless onCreate already built them, and released in onStop.
     * Below API 24 this happens in onResume and onPause instead.
     */
    @Override
    public void onStart() {
        // The javadoc above covers the API 24 split. The file names come from the preferences
        // written in onCreate.
        super.onStart();
        if (Util.SDK_INT >= 24 && playerBase == null) {
            initialisePlayers(myPrefs.getString("currentFilename", "blah"), myPrefs.getString("currentDirectory", "blah"));
        }
        // Restarts polling on return. The loop runs only if playing is already true.
        updateThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below API 24, players are built on every resume, matching the release in onPause. From
        // API 24, they are built here only if onStart left none.
        if (Util.SDK_INT < 24 || playerBase == null) {
            initialisePlayers(myPrefs.getString("currentFilename", "blah"), myPrefs.getString("currentDirectory", "blah"));
        }
        updateThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Below API 24 the players are released here; from API 24 they are released in onStop.
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
        // Polling stops whenever the activity is paused.
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From API 24 the players are released here, so they stay alive while the activity is
        // visible but paused.
        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops polling and releases any players still held when the activity ends.
        super.onDestroy();
        if (thread != null) {
            thread.interrupt();
        }
        releasePlayer();
        finish();
    }

    /**
     * Saves the state needed to resume from the base player, then releases both players and sets
     * the fields to null. The null checks in onStart, onResume and the poll tick rely on that. It
     * also drops any pending delayed resume and stops polling.
     */
    private void releasePlayer() {
        if (playerBase != null) {
            // Tells the next initialisePlayers to restart the poll loop once.
            resuming = true;
            playWhenReady = playerBase.getPlayWhenReady();
            // The seek target for the rebuilt players, so playback resumes where it left off.
            playbackPosition = playerBase.getCurrentPosition();
            playerBase.release();
            playerBase = null;
        }
        if (playerNB != null) {
            // The vocal player is released on its own check, so it is freed even if the base
            // player is already gone.
            playerNB.release();
            playerNB = null;
        }
        // A resume still pending from a two-second silence would find no players.
        handler.removeCallbacksAndMessages(null);
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Maps tempo seek bar progress 0 to 100 onto speeds 0.5 to 1.5. Progress 50 gives 1.0 and 20
     * gives 0.7.
     */
    public float getConvertedValue(int intVal){
        return .5f + .01f*intVal;
    }
}
