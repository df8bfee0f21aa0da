/*
 * Shows and edits three integer settings kept in the private SharedPreferences file "myPrefsFile":
 * which of five databases is selected (dbselected 1 to 5), and the savestates and transposefiles
 * flags (1 on, 0 off). onCreate reads the stored values and shows them in the radio group and the
 * two checkboxes. It then attaches two listeners that share one Editor. A radio change is
 * committed at once. The checkbox states are written only when the apply button is pressed, after
 * which NewFBRecycler is started and this screen finishes.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import example.mediaplayer5.stanaudioplayer.R;

public class UserPrefs extends AppCompatActivity {

    private SharedPreferences myPrefs;
    private static final String PREFS_NAME = "myPrefsFile";
    /**
     * Copies of the stored values, read once in onCreate. The listeners write straight to
     * preferences and never update these fields.
     */
    int dbselected;
    int savestatesselected;
    int transposefilesselected;
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    private RadioButton vocalButton;
    private RadioButton hornButton;
    private RadioButton trumpetButton;
    private RadioButton violinButton;
    private RadioButton otherButton;
    private Button applyButton;
    private CheckBox savestatesCheckBox;
    private CheckBox transposefilesCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_prefs);


        // Keys never written fall back to dbselected 1 (vocal), savestates 1 and transposefiles 0.
        myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        dbselected = myPrefs.getInt("dbselected", 1);
        savestatesselected = myPrefs.getInt("savestates", 1);
        transposefilesselected = myPrefs.getInt("transposefiles", 0);

        // Both listeners use this one Editor. Each put is followed by commit, which writes
        // synchronously, so a value is stored before the listener goes on.
        final SharedPreferences.Editor editor = myPrefs.edit();

        applyButton = (Button) findViewById(R.id.applyButton);
        savestatesCheckBox = (CheckBox) findViewById(R.id.savestatesCheckbox);
        transposefilesCheckbox = (CheckBox) findViewById(R.id.transposefilesCheckbox);
        radioGroup = (RadioGroup) findViewById(R.id.userprefsRadioGroup);
        vocalButton = (RadioButton) findViewById(R.id.userprefsvocaldbButton);
        hornButton = (RadioButton) findViewById(R.id.userprefshorndbButton);
        trumpetButton = (RadioButton) findViewById(R.id.userprefstrumpetdbButton);
        violinButton = (RadioButton) findViewById(R.id.userprefsviolindbButton);
        otherButton = (RadioButton) findViewById(R.id.userprefsotherdbButton);

        // Restores the saved choice; a stored value outside 1 to 5 leaves no radio button checked.
        // These checks run before the group listener is attached, so restoring the UI doesn't
        // write the value back to preferences.
        if(dbselected == 1){
            vocalButton.setChecked(true);
        }

        if(dbselected == 2){
            hornButton.setChecked(true);
        }

        if(dbselected == 3){
            trumpetButton.setChecked(true);
        }

        if(dbselected == 4){
            violinButton.setChecked(true);
        }

        if(dbselected == 5){
            otherButton.setChecked(true);
        }

        // Only the stored value 1 checks a box. Any other value leaves it unchecked, and pressing
        // apply then saves it as 0.
        if(savestatesselected == 1){
            savestatesCheckBox.setChecked(true);
        }

        if(transposefilesselected == 1){
            transposefilesCheckbox.setChecked(true);
        }

        // Stores the database choice as soon as it changes; for example, tapping the trumpet
        // button stores dbselected 3. Because it is already committed, this choice stays even if
        // the user leaves with back and the checkbox edits are dropped.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                radioButton = (RadioButton) findViewById(checkedId);
                switch (checkedId) {
                    case R.id.userprefsvocaldbButton:
                        editor.putInt("dbselected", 1);
                        editor.commit();
                        break;
                    case R.id.userprefshorndbButton:
                        editor.putInt("dbselected", 2);
                        editor.commit();
                        break;
                    case R.id.userprefstrumpetdbButton:
                        editor.putInt("dbselected", 3);
                        editor.commit();
                        break;
                    case R.id.userprefsviolindbButton:
                        editor.putInt("dbselected", 4);
                        editor.commit();
                        break;
                    case R.id.userprefsotherdbButton:
                        editor.putInt("dbselected", 5);
                        editor.commit();
                        break;
                }
            }
        });

        // Writes both checkbox states as 1 or 0, then opens NewFBRecycler. finish() removes this
        // screen so it isn't left on the back stack.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(transposefilesCheckbox.isChecked()){
                    editor.putInt("transposefiles", 1);
                    editor.commit();
                }else{
                    editor.putInt("transposefiles", 0);
                    editor.commit();
                }

                if(savestatesCheckBox.isChecked()){
                    editor.putInt("savestates", 1);
                    editor.commit();
                }else{
                    editor.putInt("savestates", 0);
                    editor.commit();
                }

                Intent intent = new Intent(UserPrefs.this, NewFBRecycler.class);
                UserPrefs.this.startActivity(intent);
                finish();

            }
        });

    }


    /**
     * Back opens NewFBRecycler without writing the checkboxes, so only the radio choice already
     * committed survives.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(UserPrefs.this, NewFBRecycler.class));
        finish();

    }

}
