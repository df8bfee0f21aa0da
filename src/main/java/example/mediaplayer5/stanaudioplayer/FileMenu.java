/*
 * Lists stored tracks for browsing. onCreate opens DatabaseHandler, reads every track, copies each
 * one field by field into a fresh TrackListModel, and gives that list of copies to MyAdapter.
 * MyAdapter feeds a RecyclerView laid out as a vertical LinearLayoutManager list. The list is
 * built once, when the activity is created, so tracks saved afterwards appear only after the
 * activity is recreated.
 */
package example.mediaplayer5.stanaudioplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import example.mediaplayer5.stanaudioplayer.Data.DatabaseHandler;
import example.mediaplayer5.stanaudioplayer.Model.TrackListModel;
import example.mediaplayer5.stanaudioplayer.UI.MyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which shows a RecyclerView of all the songs in the database, and a back button.
 */
public class FileMenu extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MyAdapter recyclerViewAdapter;
    private DatabaseHandler db;
    private List<TrackListModel> listItems, trackList;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_menu);

        db = new DatabaseHandler(this);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerViewID);
        // setHasFixedSize lets RecyclerView skip re-measuring itself when items change. This fits
        // because its size does not depend on how many tracks there are.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        trackList = new ArrayList<>();
        listItems = new ArrayList<>();
        // The loop below iterates this result directly, so getAllTracks must not return null. An
        // empty database simply gives an empty list.
        trackList = db.getAllTracks();


        // Every field is copied by hand, so a field added to TrackListModel must also be copied
        // here, or the adapter will only ever see its default value.
        for(TrackListModel trackModel : trackList){
            TrackListModel trackListModel = new TrackListModel();
            trackListModel.setTitle(trackModel.getTitle());
            trackListModel.setCollectionFB(trackModel.getCollectionFB());
            trackListModel.setComposer(trackModel.getComposer());

            trackListModel.setOrigtempo(trackModel.getOrigtempo());
            trackListModel.setOrigkey(trackModel.getOrigkey());

            trackListModel.setFilename(trackModel.getFilename());
            trackListModel.setFiledirectory(trackModel.getFiledirectory());

            trackListModel.setHastransposefiles(trackModel.getHastransposefiles());
            trackListModel.setHasnotebasher(trackModel.getHasnotebasher());

            trackListModel.setPauseposition(trackModel.getPauseposition());
            trackListModel.setPausebar(trackModel.getPausebar());

            // Copying the id keeps each list item tied to the stored track it came from.
            trackListModel.setId(trackModel.getId());

            listItems.add(trackListModel);
        }

        // The adapter is created only after the copy loop finishes, so it receives the complete
        // list of copies rather than the objects returned by the database.
        recyclerViewAdapter = new MyAdapter(this, listItems);
        recyclerView.setAdapter(recyclerViewAdapter);


        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // finish closes this activity and returns to the screen beneath it.
                FileMenu.this.finish();
            }
        });

    }
}
