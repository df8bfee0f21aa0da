// What the data-binding compiler would generate for activity_main.xml: its views and variable.
package example.mediaplayer5.stanaudioplayer.databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.databinding.ViewDataBinding;

import example.mediaplayer5.stanaudioplayer.R;

/**
 * Each view field is looked up once, in the constructor, and stays null when root holds no view
 * with that id, since findViewById returns null in that case.
 */
public class MainActivityBinding extends ViewDataBinding {
    public final SeekBar sbTrackProgress;
    public final RadioGroup radioGroup;
    public final RadioButton rbPitchNormal;
    private boolean playing;

    public MainActivityBinding(View root) {
        super(root);
        sbTrackProgress = root.findViewById(R.id.sb_track_progress);
        radioGroup = root.findViewById(R.id.radioGroup);
        rbPitchNormal = root.findViewById(R.id.rb_pitch_normal);
    }

    /**
     * Only stores the flag in the field; no view is touched here.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
