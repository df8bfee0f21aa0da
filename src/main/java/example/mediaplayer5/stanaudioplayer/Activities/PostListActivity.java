/*
 * Lists track entries (Blog objects) read from the "Vocal" node of the Firebase Realtime Database
 * and lets the user re-sort them by title, collection or composer. onStart clears the list and
 * attaches a child listener that appends each child and resets the adapter. onStop removes that
 * same listener, so the pair must stay balanced. The sort buttons reorder the in-memory list in
 * place. Another button opens NewFBRecycler, and the options menu's showTutorial item opens
 * UserPrefs.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import example.mediaplayer5.stanaudioplayer.Data.BlogRecyclerAdapter;
import example.mediaplayer5.stanaudioplayer.Model.Blog;
import example.mediaplayer5.stanaudioplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostListActivity extends AppCompatActivity implements View.OnClickListener {

    private BillingClient billingClient;
    private RecyclerView recyclerView;
    private Button toFileMenu;

    private List<Blog> blogList;
    private FirebaseAuth mAuth;
    private FirebaseDatabase mDatabase;
    private FirebaseUser mUser;

    private Button listbyTitle;
    private Button listbyCollection;
    private Button listbyComposer;

    /**
     * The type is Query rather than a reference because orderByChild returns a Query. The listener
     * is attached to and removed from this object.
     */
    private Query mDatabaseReference;
    /**
     * The listener is kept so onStop can remove exactly the instance added in onStart.
     */
    private ChildEventListener childListener;

    private BlogRecyclerAdapter blogRecyclerAdapter;

    /**
     * When true, this only changes three button labels. Their clicks still go to the sorting code
     * in onClick.
     */
    boolean debugmode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);

        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();

        mDatabase= FirebaseDatabase.getInstance();
        // Reads always come from the "Vocal" child, whatever instrument the login screen stored,
        // ordered by composer.
        mDatabaseReference = mDatabase.getReference().child("Vocal");
        mDatabaseReference = mDatabaseReference.orderByChild("composer");


        blogList = new ArrayList<>();

        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        // Fixed size tells RecyclerView that item changes do not alter the view's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        listbyTitle = (Button)findViewById(R.id.listbyTitleID);
        listbyCollection = (Button)findViewById(R.id.listbyCollectionID);
        listbyComposer = (Button)findViewById(R.id.listbyComposerID);

        listbyTitle.setOnClickListener(this);
        listbyCollection.setOnClickListener(this);
        listbyComposer.setOnClickListener(this);

        toFileMenu = (Button)findViewById(R.id.toDownloadedFilesButton);

        toFileMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostListActivity.this, NewFBRecycler.class);
                startActivity(intent);

            }
        });

        if (debugmode){
            listbyTitle.setText("Buy Pitchpipe");
            listbyComposer.setText("Check Pitchpipe");
            listbyCollection.setText("Destroy Pitchpipe");
        }
    }

    @Override
    public void onClick(View v) {
        // The three "list by" buttons order the shown list by title, collection or composer.
        int id = v.getId();
        // Any id other than title or collection falls through to composer. compareTo is
        // case-sensitive, so "Bach" sorts before "Handel", which sorts before "bach".
        // Collections.sort is stable, so equal keys keep their current relative order.
        Collections.sort(blogList, (a, b) -> id == R.id.listbyTitleID ? a.getTitle().compareTo(b.getTitle())
                : id == R.id.listbyCollectionID ? a.getCollectionFB().compareTo(b.getCollectionFB())
                : a.getComposer().compareTo(b.getComposer()));
        // A fresh adapter over the re-sorted list replaces the old one so the new order is
        // displayed.
        recyclerView.setAdapter(new BlogRecyclerAdapter(this, blogList));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The showTutorial menu item opens UserPrefs. All items are still passed on to super.
        if(item.getItemId() == R.id.showTutorial){
            Intent intent = new Intent(PostListActivity.this, UserPrefs.class);
            startActivity(intent);

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Firebase first calls onChildAdded once for every existing child, then again for each
        // child added while the listener is attached. The list is refilled at every start.
        blogList.clear();
        childListener = mDatabaseReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Each child is mapped onto Blog's properties. The list is filled in the composer
                // order requested by the query.
                Blog blog = dataSnapshot.getValue(Blog.class);
                blogList.add(blog);
                // A new adapter is built and set for every child. Loading 50 children therefore
                // creates 50 adapters, and the last one shows the full list.
                blogRecyclerAdapter = new BlogRecyclerAdapter(PostListActivity.this, blogList);
                recyclerView.setAdapter(blogRecyclerAdapter);
                blogRecyclerAdapter.notifyDataSetChanged();
            }

            // Edits, removals and moves are ignored, so the list only reflects them after the next
            // onStart refills it.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            // Errors are ignored, and the list keeps whatever entries had arrived.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This removes the listener added in onStart, so a later start does not leave two
        // listeners both appending to blogList.
        mDatabaseReference.removeEventListener(childListener);
    }
}
