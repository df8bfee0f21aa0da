/*
 * Displays one track's details. On creation it inflates the detail layout, finds the title,
 * collection and composer text views, and fills them from string extras named name, collection and
 * composer on the intent that started it.
 */
package example.mediaplayer5.stanaudioplayer;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class FileDetailsActivity extends AppCompatActivity {

    private TextView title, composer, collection;
    private Button loadbutton;
    private Bundle extras;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_details);


        // getExtras returns null when the intent carries no extras, which is why the text is only
        // set inside the check below.
        extras = getIntent().getExtras();

        title = findViewById(R.id.dTitleID);
        collection = findViewById(R.id.dCollectionID);
        composer = findViewById(R.id.dComposerID);
        loadbutton = findViewById(R.id.dLoadButtonID);

        // Without extras, the three views keep whatever text the layout gives them.
        if(extras != null) {
            title.setText(extras.getString("name"));
            collection.setText(extras.getString("collection"));
            composer.setText(extras.getString("composer"));
        }

    }
}
