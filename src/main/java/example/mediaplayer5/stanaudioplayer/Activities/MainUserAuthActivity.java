/*
 * Provides an email and password sign-in screen that also stores which instrument's track set the
 * user picks. The choice is saved as "dbselected" (1 to 5) in the private preferences file
 * "myPrefsFile". Two paths lead to NewFBRecycler. The first is an auth-state listener, added in
 * onStart and removed in onStop, which moves on when a user is already signed in. The second is
 * the completion listener in login(). The radio buttons start out reflecting the stored choice,
 * and every change is written at once with commit().
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import example.mediaplayer5.stanaudioplayer.R;

public class MainUserAuthActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseUser mUser;

    private EditText emailField;
    private EditText passwordField;

    private Button loginButton;
    private Button createActButton;

    private RadioGroup radioGroup;
    private RadioButton radioButton;
    private RadioButton vocalButton;
    private RadioButton hornButton;
    private RadioButton trumpetButton;
    private RadioButton violinButton;
    private RadioButton otherButton;

    /**
     * This preference file name must match wherever else "dbselected" is read.
     */
    private static final String PREFS_NAME = "myPrefsFile";
    private SharedPreferences myPrefs;
    /**
     * This holds the instrument choice read at startup: 1 vocal, 2 horn, 3 trumpet, 4 violin, 5
     * other.
     */
    int dbselected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_user_auth);
        mAuth = FirebaseAuth.getInstance();

        loginButton = (Button)findViewById(R.id.loginbuttonEt);
        createActButton = (Button)findViewById(R.id.loginCreateAccount);
        emailField=(EditText)findViewById(R.id.loginEmailEt);
        passwordField =(EditText) findViewById(R.id.loginPasswordEt);
        myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // When nothing has been stored yet, the default of 1 selects vocal.
        dbselected = myPrefs.getInt("dbselected", 1);
        // The variable is final so the radio listener below can capture it. That listener and the
        // startup write share this one editor.
        final SharedPreferences.Editor editor = myPrefs.edit();

        // Firebase calls this listener once when it is added and again on each sign-in change. A
        // user who is already signed in therefore skips this screen at every start, while a
        // signed-out user sees "Not Signed In" each time the activity starts.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                mUser = firebaseAuth.getCurrentUser();
                if(mUser != null){
                    Toast.makeText(MainUserAuthActivity.this, "Signed In", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(MainUserAuthActivity.this, NewFBRecycler.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    Toast.makeText(MainUserAuthActivity.this, "Not Signed In", Toast.LENGTH_LONG).show();
                }
            }
        };

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing unless both fields are non-empty. The text is not
                // trimmed, so a field holding only spaces still counts as filled.
                if(!TextUtils.isEmpty(emailField.getText().toString()) && !TextUtils.isEmpty(passwordField.getText().toString())){
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    login(email, password);
                }
            }
        });


        radioGroup = (RadioGroup) findViewById(R.id.loginprefsRadioGroup);
        vocalButton = (RadioButton) findViewById(R.id.loginprefsvocaldbButton);
        hornButton = (RadioButton) findViewById(R.id.loginprefshorndbButton);
        trumpetButton = (RadioButton) findViewById(R.id.loginprefstrumpetdbButton);
        violinButton = (RadioButton) findViewById(R.id.loginprefsviolindbButton);
        otherButton = (RadioButton) findViewById(R.id.loginprefsotherdbButton);

        // Writes back the choice read above, which the buttons below show: 1 when nothing has
        // been stored yet.
        editor.putInt("dbselected", dbselected);
        editor.commit();

        // These calls run before the radio listener is attached below, so they update the display
        // without writing preferences again. A stored value outside 1 to 5 leaves no button
        // checked.
        if(dbselected ==1)
        {
            vocalButton.setChecked(true);
        }
        if(dbselected ==2)
        {
            hornButton.setChecked(true);
        }
        if(dbselected ==3)
        {
            trumpetButton.setChecked(true);
        }
        if(dbselected ==4)
        {
            violinButton.setChecked(true);
        }
        if(dbselected ==5)
        {
            otherButton.setChecked(true);
        }


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                radioButton = (RadioButton)findViewById(checkedId);

                // Each radio id maps to a fixed number from 1 to 5, which is written synchronously
                // with commit(). An id not listed here writes nothing.
                switch (checkedId){
                    case R.id.loginprefsvocaldbButton:
                        editor.putInt("dbselected", 1);
                        editor.commit();
                        break;

                    case R.id.loginprefshorndbButton:
                        editor.putInt("dbselected", 2);
                        editor.commit();
                        break;

                    case R.id.loginprefstrumpetdbButton:
                        editor.putInt("dbselected", 3);
                        editor.commit();
                        break;

                    case R.id.loginprefsviolindbButton:
                        editor.putInt("dbselected", 4);
                        editor.commit();
                        break;

                    case R.id.loginprefsotherdbButton:
                        editor.putInt("dbselected", 5);
                        editor.commit();
                        break;
                }
            }
        });

    }

    /**
     * This starts an email and password sign-in. On success, it opens NewFBRecycler and closes
     * this screen.
     */
    private void login(String email, String password) {
        // Passing this activity ties the completion listener to its lifecycle, so it is dropped
        // when the activity stops. The completion listener alone opens the next screen: the
        // auth-state listener, added again at onStart, would open it a second time.
        mAuth.removeAuthStateListener(mAuthListener);
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // On failure the user stays on this screen and can retry. The auth-state listener
                // removed above stays off until the next onStart.
                if (task.isSuccessful()) {
                    Toast.makeText(MainUserAuthActivity.this, "Signed in", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(MainUserAuthActivity.this, NewFBRecycler.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(MainUserAuthActivity.this, "Not Signed In", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Adding the listener here triggers its immediate call with the current user. This is what
        // sends an already signed-in user straight on.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the listener in onStop pairs with the add in onStart, so it never stays
        // registered while the screen is stopped.
        if (mAuthListener !=null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

}
