/*
 * Shows a catalogue of tracks from a Firebase Realtime Database node in a RecyclerView, lets the
 * user filter it by collection or sort it by title or composer, and puts each row's download and
 * playback behind RevenueCat purchases. onCreate picks the database node from the stored
 * dbselected index, wires the filter buttons and calls fetch. fetch builds a query from whichever
 * load flag is set and replaces the adapter field with a new FirebaseRecyclerAdapter, so each
 * button first stops the old adapter and clears the flags, then starts the new one. Binding a row
 * reads SharedPreferences for the subscription flag, the per-track purchase and like keys, and
 * checks for a downloaded file in app storage to choose icons and click actions. The purchase,
 * restore and subscription-check callbacks write those same preference keys, then restart the
 * adapter so rows bind again, and moveToPosition scrolls back near the saved row.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.storage.StorageReference;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.GetStoreProductsCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import example.mediaplayer5.stanaudioplayer.Data.DatabaseHandler;
import example.mediaplayer5.stanaudioplayer.Data.DownloadHandler;
import example.mediaplayer5.stanaudioplayer.FileMenu;
import example.mediaplayer5.stanaudioplayer.MainActivity;
import example.mediaplayer5.stanaudioplayer.Model.Blog;
import example.mediaplayer5.stanaudioplayer.Model.TrackListModel;
import example.mediaplayer5.stanaudioplayer.R;
import example.mediaplayer5.stanaudioplayer.UI.dialogs.ProductMenuFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * The activity also serves as the click listener for the product menu that ProductMenuFragment
 * builds, so menu picks arrive in this class's onClick.
 */
public class NewFBRecycler extends AppCompatActivity implements DialogInterface.OnClickListener, ProductMenuFragment.ProductMenuListener {

    private static final String TAG = "NewFBRecycler";
    private DatabaseHandler db;
    /**
     * Every preference read and write in this class goes through this one file, so bind code and
     * purchase callbacks share the same keys.
     */
    private static final String PREFS_NAME = "myPrefsFile";
    private Button favouritesButton, viewGrade1, viewGrade2, viewGrade3, viewGrade4, viewGrade5, viewGrade6, viewGrade7, viewGrade8;
    private Button title;
    private Button composer;
    private Button viewAllTracks, viewRequests, viewVaccai;
    /**
     * Only one of these load flags is meant to be true at a time: each button handler clears them
     * all through turnOffAllTracks and then sets its own before fetch reads them.
     */
    private boolean loadAllTracks = true;
    private boolean loadGrade1 = false;
    private boolean loadGrade2 = false, loadGrade3 = false, loadGrade4 = false, loadGrade5 = false, loadGrade6 = false, loadGrade7 = false, loadGrade8 = false, loadRequests = false, loadVocalises = false;
    private boolean favouritesOnly = true;
    private boolean sortByTitleFlag = true;
    private boolean sortByComposerFlag = false;
    /**
     * Cached copy of the stored "isSubscriptionActive" preference; row binding re-reads the
     * preference itself, while row clicks test this field.
     */
    private boolean isSubscriptionPurchased = false;
    private TextView availablespace;
    /**
     * Name of the database child that every query in fetch reads from, chosen once in onCreate
     * from dbselected.
     */
    String database;
    int dbselected;
    private SharedPreferences myPrefs;
    int transposefilesselected;
    /**
     * Once newuser is false, each row click re-checks the subscription with RevenueCat before
     * deciding; it is cleared when an active "Unlimited downloads" entitlement is seen.
     */
    private boolean newuser = true, transferringinupdate = true, comingFromRestorepurchases = false;
    /**
     * Position of the first visible row, saved whenever scrolling stops; moveToPosition uses it to
     * return the list near this row after the adapter restarts.
     */
    private int adapterPosition = 0;
    private EditText etd;
    private EditText editText;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog dialog;
    private LayoutInflater inflater;
    private List<Blog> blogList;
    ProgressDialog progressDialog;
    /**
     * Replaced with a new adapter on every fetch call, so code that stops listening must act
     * before fetch swaps it.
     */
    private FirebaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private StorageReference mStorageRef;
    private LinearLayoutManager linearLayoutManager;
    private boolean isTrackLiked, isTrackPurchased;
    private boolean isSubscriptionSelected;
    private DownloadHandler downloader;
    /**
     * Set inside the getOfferings callback and read again by that callback's dialog handler, which
     * passes it on to buyRevenueCatTrack.
     */
    String offeringTier = "";
    /**
     * Reused for every single-track product lookup; buyRevenueCatTrack clears it first so it holds
     * exactly one id.
     */
    private List<String> productIds;
    private boolean onboardingDone = false;
    private boolean ppdisabled = false;
    /**
     * Written by areweconnected; the row click reads this field right after calling it.
     */
    boolean connected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fbrecycler);

        // The Firebase app must be initialised before the database instance is requested on the
        // next line.
        FirebaseApp.initializeApp(this);
        try {
            // Disk persistence can only be switched on before the database instance is first used,
            // so this call comes before any query is built.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        } catch (DatabaseException e) {
            // Refused once the database is in use, as when this screen starts again.
        }

        // Enable debug logs before calling `configure`.
        Purchases.setDebugLogsEnabled(true);
        // Configuring here comes before checkActiveSubscriptions, because that method and the
        // purchase methods all go through Purchases.getSharedInstance().
        Purchases.configure(new PurchasesConfiguration.Builder(this, "REVENUECAT_API_KEY").build());

        myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Starts from the last stored answer so rows show the right icons before RevenueCat
        // replies.
        isSubscriptionPurchased = myPrefs.getBoolean("isSubscriptionActive", false);

        newuser = myPrefs.getBoolean("newuser", true);
        transferringinupdate = myPrefs.getBoolean("transferringinupdate", true);
        // Asks RevenueCat at once, then again five seconds later on the main thread, so a late
        // answer still updates the stored subscription flag.
        checkActiveSubscriptions();
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        checkActiveSubscriptions();
                    }
                }, 5000);

        onboardingDone = myPrefs.getBoolean("onboardingDone", false);
        // The onboarding screen opens only on the first launch; the flag is written straight after
        // starting it, so closing the app mid-tutorial does not show it again.
        if (onboardingDone == false) {
            startActivity(new Intent(this, ChyrtaOnboarder.class));
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putBoolean("onboardingDone", true);
            // commit writes synchronously, so the flag is on disk before the rest of onCreate
            // runs.
            editor.commit();
        }

        availablespace = findViewById(R.id.storagespaceID);
        favouritesButton = findViewById(R.id.viewFavourites);
        title = findViewById(R.id.btnTitle);
        composer = findViewById(R.id.btnComposer);
        viewGrade1 = findViewById(R.id.viewGrade1);
        viewGrade2 = findViewById(R.id.viewGrade2);
        viewGrade3 = findViewById(R.id.viewGrade3);
        viewGrade4 = findViewById(R.id.viewGrade4);
        viewGrade5 = findViewById(R.id.viewGrade5);
        viewGrade6 = findViewById(R.id.viewGrade6);
        viewGrade7 = findViewById(R.id.viewGrade7);
        viewGrade8 = findViewById(R.id.viewGrade8);
        viewAllTracks = findViewById(R.id.viewAllTracks);
        viewVaccai = findViewById(R.id.viewVaccai);
        viewRequests = findViewById(R.id.viewRequests);
        recyclerView = findViewById(R.id.list);

        VerticalRecyclerViewFastScroller fastScroller = findViewById(R.id.fast_scroller);
        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(recyclerView);
        // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());

        // When scrolling settles, the first visible position is saved so a later adapter restart
        // can scroll back near it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapterPosition = getCurrentItem();
                }
            }
        });

        // Stored settings picked elsewhere in the app; ppdisabled is toggled from this screen's
        // menu.
        dbselected = myPrefs.getInt("dbselected", 0);
        transposefilesselected = myPrefs.getInt("transposefiles", 0);
        ppdisabled = myPrefs.getBoolean("ppdisabled", false);
        productIds = new ArrayList<>();
        // Shows free internal storage in formatted units, e.g. "5,120MB"; the same text is
        // refreshed in onStart and after a delete.
        availablespace.setText("Available Internal Storage: " + getAvailableInternalMemorySize());

        // Maps the stored index to a node name: 1 gives "VocalAndroidBeta", 2 "Horn", 3 "Trumpet",
        // 4 "Violin", 5 "Other", and 0 or any other value keeps "Vocal".
        database = "Vocal";
        if (dbselected == 1) {
            database = "VocalAndroidBeta";
        }
        if (dbselected == 2) {
            database = "Horn";
        }
        if (dbselected == 3) {
            database = "Trumpet";
        }

        if (dbselected == 4) {
            database = "Violin";
        }

        if (dbselected == 5) {
            database = "Other";
        }

        // Opens the favourites screen, passing the current subscription flag so that screen can
        // gate downloads the same way.
        favouritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewFBRecycler.this, FileMenu.class);
                intent.putExtra("subscriptionStatus", isSubscriptionPurchased);
                startActivity(intent);
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the current adapter before turnOffAllTracks, then rebuilds the list over
                // all tracks sorted by title; the colours set after it override the defaults
                // turnOffAllTracks applies.
                adapter.stopListening();
                turnOffAllTracks();
                loadAllTracks = true;
                fetch("title", database);
                adapter.startListening();
                viewAllTracks.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
                title.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
                composer.setTextColor(getApplication().getResources().getColor(R.color.white));
            }
        });

        composer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.stopListening();
                turnOffAllTracks();
                loadAllTracks = true;
                // Same as the title button but sorted by composer, so composer gets the accent
                // colour and title goes back to white.
                fetch("composer", database);
                adapter.startListening();
                viewAllTracks.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
                composer.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
                title.setTextColor(getApplication().getResources().getColor(R.color.white));
            }
        });

        // Each collection button follows one order: turnOffAllTracks stops the old adapter and
        // clears the flags, the button's own flag is set, fetch filters on collectionFB, and the
        // new adapter starts listening.
        viewGrade1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAllTracks();
                loadGrade1 = true;
                // fetch filters with equalTo on the field passed here, so collection buttons must
                // pass "collectionFB"; Grade 1 becomes orderByChild("collectionFB").equalTo("Grade
                // 1").
                fetch("collectionFB", database);
                adapter.startListening();
                viewGrade1.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
            }
        });

        viewGrade2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAllTracks();
                loadGrade2 = true;
                fetch("collectionFB", database);
                adapter.startListening();
                viewGrade2.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
            }
        });
        viewGrade3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAllTracks();
                loadGrade3 = true;
                fetch("collectionFB", database);
                adapter.startListening();
                viewGrade3.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
            }
        });
        viewGrade4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAllTracks();
                loadGrade4 = true;
                fetch("collectionFB", database);
                adapter.startListening();
                viewGrade4.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
            }
        });
        viewGrade5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAllTracks();
                loadGrade5 = true;
                fetch("collectionFB", database);
                adapter.startListening();
                viewGrade5.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
            }
        });
        viewGrade6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAllTracks();
                loadGrade6 = true;
                fetch("collectionFB", database);
                adapter.startListening();
                viewGrade6.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
            }
        });
        viewGrade7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAllTracks();
                loadGrade7 = true;
                fetch("collectionFB", database);
                adapter.startListening();
                viewGrade7.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
            }
        });
        viewGrade8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAllTracks();
                loadGrade8 = true;
                fetch("collectionFB", database);
                adapter.startListening();
                viewGrade8.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
            }
        });
        viewVaccai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAllTracks();
                // The Vocalises rows are the ones the parser in fetch relabels as "Free Tracks".
                loadVocalises = true;
                fetch("collectionFB", database);
                adapter.startListening();
                viewVaccai.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
            }
        });
        viewRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAllTracks();
                // Shows rows whose collectionFB is "Requests"; in getOfferings these map to tier5,
                // which offers only the subscription.
                loadRequests = true;
                fetch("collectionFB", database);
                adapter.startListening();
                viewRequests.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
            }
        });

        viewAllTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the unfiltered list sorted by title, the same view onCreate starts
                // with.
                turnOffAllTracks();
                loadAllTracks = true;
                fetch("title", database);
                adapter.startListening();
                viewAllTracks.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
            }
        });

        // The layout manager must be set before getCurrentItem casts it to LinearLayoutManager.
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The first fetch runs with loadAllTracks true, so the list starts unfiltered and sorted
        // by title; the adapter it creates is started in onStart, which runs after onCreate.
        fetch("title", database);
    }

    /**
     * The product menu that ProductMenuFragment shows over this screen; its items reach onClick.
     */
    @Override
    public android.app.AlertDialog getDialogConfig(android.app.AlertDialog.Builder builder) {
        return builder.setTitle("Purchase Options").setItems(new String[]{"Subscription", "Single track"}, this).create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Item 0 of the product menu selects the subscription and item 1 a single track; any other
        // index leaves the previous choice unchanged.
        switch (i) {
            case 0:
                isSubscriptionSelected = true;
                break;
            case 1:
                isSubscriptionSelected = false;
                break;
        }
    }

    /**
     * Stops the adapter currently in the field and clears every load flag, so a fetch that follows
     * sees only the flag its caller sets next.
     */
    private void turnOffAllTracks(){
        adapter.stopListening();
        loadAllTracks = false;
        loadGrade1 = false;
        loadGrade2 = false;
        loadGrade3 = false;
        loadGrade4 = false;
        loadGrade5 = false;
        loadGrade6 = false;
        loadGrade7 = false;
        loadGrade8 = false;
        loadRequests = false;
        loadVocalises = false;

        // All filter buttons go back to white and the sort buttons to title-accent, the default
        // state; the caller then highlights its own button.
        viewGrade1.setTextColor(getApplication().getResources().getColor(R.color.white));
        viewGrade2.setTextColor(getApplication().getResources().getColor(R.color.white));
        viewGrade3.setTextColor(getApplication().getResources().getColor(R.color.white));
        viewGrade4.setTextColor(getApplication().getResources().getColor(R.color.white));
        viewGrade5.setTextColor(getApplication().getResources().getColor(R.color.white));
        viewGrade6.setTextColor(getApplication().getResources().getColor(R.color.white));
        viewGrade7.setTextColor(getApplication().getResources().getColor(R.color.white));
        viewGrade8.setTextColor(getApplication().getResources().getColor(R.color.white));
        viewAllTracks.setTextColor(getApplication().getResources().getColor(R.color.white));
        viewRequests.setTextColor(getApplication().getResources().getColor(R.color.white));
        viewVaccai.setTextColor(getApplication().getResources().getColor(R.color.white));
        title.setTextColor(getApplication().getResources().getColor(R.color.colorAccent));
        composer.setTextColor(getApplication().getResources().getColor(R.color.white));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // One ACTION_SEND intent is shared by the contact and request items; the other items
        // ignore it and start their own intents.
        Intent intent = new Intent(Intent.ACTION_SEND);
        switch (item.getItemId()) {
            case R.id.contact:
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Sample App enquiry (Android)");
                // The rfc822 type narrows the chooser to apps that send email.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, "Choose an email client"));
                break;
            case R.id.about:
                startActivity(new Intent(this, NewAbout.class));
                break;
            case R.id.requestATrack:
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Sample App track request");
                intent.putExtra(Intent.EXTRA_TEXT, "I would like to request the following track (Android): ");
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, "Choose an email client"));
                break;
            case R.id.privacy_policy:
                startActivity(new Intent(this, NewPrivacyPolicy.class));
                break;
            case R.id.cancelSubscription:
                // Opens the store's subscription management page in a browser or the store app.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions?sku=$sku&package=$packageName")));
                break;
            case R.id.showTutorial:
                startActivity(new Intent(this, ChyrtaOnboarder.class));
                break;
            case R.id.ppdisabled:
                // Flips the stored ppdisabled flag and the field together, committing at once so
                // the next launch reads the new value.
                SharedPreferences.Editor editor = myPrefs.edit();
                myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                if (ppdisabled == true) {
                    editor.putBoolean("ppdisabled", false);
                    ppdisabled = false;
                    editor.commit();
                    Toast.makeText(this, "Cadenza function enabled", Toast.LENGTH_SHORT).show();
                } else {
                    editor.putBoolean("ppdisabled", true);
                    ppdisabled = true;
                    editor.commit();
                    Toast.makeText(this, "Cadenza function disabled", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.showPriceList:
                showPrices();
                break;
            case R.id.restorePurchases:
                // The toast appears before restorePurchases starts, because the restore answer
                // arrives later through a callback.
                Toast.makeText(this, "Please wait for purchases to be restored", Toast.LENGTH_LONG).show();
                restorePurchases();
                break;
            case R.id.tsandcs:
                startActivity(new Intent(this, NewTermsAndConditions.class));
                break;
            default:
                break;
        }
        // Every item falls through to the superclass, so this returns its result even for handled
        // items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a query over the chosen node from the current load flags, wraps it in a
     * FirebaseRecyclerAdapter and attaches that adapter to the list. The caller must start
     * listening on the new adapter.
     */
    private void fetch(String orderBy, final String database) {
        // With no filter flag set this unfiltered, ordered query is used; each set flag below
        // replaces it with the same ordering plus equalTo on that collection name.
        Query query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy);
        if (loadAllTracks) {
            query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy);
        }
        // If more than one flag were set, the last matching block would win; the button handlers
        // prevent that by clearing all flags first.
        if (loadGrade1) {
            query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy).equalTo("Grade 1");
        }
        if (loadGrade2) {
            query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy).equalTo("Grade 2");
        }
        if (loadGrade3) {
            query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy).equalTo("Grade 3");
        }
        if (loadGrade4) {
            query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy).equalTo("Grade 4");
        }
        if (loadGrade5) {
            query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy).equalTo("Grade 5");
        }
        if (loadGrade6) {
            query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy).equalTo("Grade 6");
        }
        if (loadGrade7) {
            query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy).equalTo("Grade 7");
        }
        if (loadGrade8) {
            query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy).equalTo("Grade 8");
        }
        if (loadVocalises) {
            query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy).equalTo("Vocalises");
        }
        if (loadRequests) {
            query = FirebaseDatabase.getInstance().getReference().child(database).orderByChild(orderBy).equalTo("Requests");
        }

        // The snapshot parser builds each row from eleven children read with toString, so a row
        // missing any of them throws while it is parsed.
        FirebaseRecyclerOptions<Blog> options = new FirebaseRecyclerOptions.Builder<Blog>().setQuery(query, new SnapshotParser<Blog>() {
            @NonNull
            @Override
            public Blog parseSnapshot(@NonNull DataSnapshot dataSnapshot) {
                // Vocalises rows get the collection label "Free Tracks" in place of their stored
                // value; row binding and clicks compare the collection against that label to
                // unlock downloads.
                if (dataSnapshot.child("collectionFB").getValue().toString().equals("Vocalises")) {
                    return new Blog(dataSnapshot.child("title").getValue().toString(), dataSnapshot.child("composer").getValue().toString(), dataSnapshot.child("origkey").getValue().toString(), dataSnapshot.child("origtempo").getValue().toString(), dataSnapshot.child("filedirectory").getValue().toString(), "Free Tracks", dataSnapshot.child("filename").getValue().toString(), dataSnapshot.child("hastransposefiles").getValue().toString(), dataSnapshot.child("hasnotebasher").getValue().toString(), dataSnapshot.child("pauseposition").getValue().toString(), dataSnapshot.child("pausebar").getValue().toString());
                }
                return new Blog(dataSnapshot.child("title").getValue().toString(), dataSnapshot.child("composer").getValue().toString(), dataSnapshot.child("origkey").getValue().toString(), dataSnapshot.child("origtempo").getValue().toString(), dataSnapshot.child("filedirectory").getValue().toString(), dataSnapshot.child("collectionFB").getValue().toString(), dataSnapshot.child("filename").getValue().toString(), dataSnapshot.child("hastransposefiles").getValue().toString(), dataSnapshot.child("hasnotebasher").getValue().toString(), dataSnapshot.child("pauseposition").getValue().toString(), dataSnapshot.child("pausebar").getValue().toString());
            }
        }).build();

        // Each row's icons and click actions depend on preferences and local files, so binding
        // recomputes them whenever the adapter rebinds.
        adapter = new FirebaseRecyclerAdapter<Blog, ViewHolder>(options) {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
                return new ViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(final ViewHolder holder, int position, final Blog blog) {

                String filename = blog.getFilename();
                // A downloaded track is stored in app-private storage as the filename plus
                // "0.m4a", with an optional companion file ending "0NB.m4a"; for filename "abc"
                // these are "abc0.m4a" and "abc0NB.m4a".
                File myfile = new File(getApplicationContext().getFilesDir(), filename + "0.m4a");
                File myFileNB = new File(getApplicationContext().getFilesDir(), filename + "0NB.m4a");

                holder.setTxtTitle(blog.getTitle());
                holder.setTxtCollection(blog.getCollectionFB());
                holder.setTxtComposer(blog.getComposer());
                // The delete button starts hidden and is shown only when the main audio file is
                // present.
                holder.infoButtonNew.setVisibility(View.INVISIBLE);

                //setting save and favourites buttons based on local sharedpreferences

                myPrefs.edit();
                // Re-read from preferences on each bind so rows pick up a subscription state that
                // a callback wrote after the screen opened.
                isSubscriptionPurchased = myPrefs.getBoolean("isSubscriptionActive", false);

                if (isSubscriptionPurchased == true) {
                    holder.saveButtonNew.setBackgroundResource(R.drawable.ic_newdownloadcloud);
                } else {
                    holder.saveButtonNew.setBackgroundResource(R.drawable.ic_purchase);
                }

                // Likes are stored per track under the filename plus "liked", e.g. "abcliked".
                isTrackLiked = myPrefs.getBoolean(blog.getFilename() + "liked", false);
                if (isTrackLiked == true) {
                    holder.favouriteButtonNew.setBackgroundResource(R.drawable.ic_favorite);
                } else {
                    holder.favouriteButtonNew.setBackgroundResource(R.drawable.ic_unfavorite);
                }

                // Checks run in order and later ones win: a purchased track gets the download icon
                // even without a subscription, and an existing file then overrides either icon
                // with the done icon.
                isTrackPurchased = myPrefs.getBoolean("com.ra.vocal." + blog.getFilename() + "purchased", false);

                if (isTrackPurchased == true || blog.collectionFB == "Free Tracks") {
                    holder.saveButtonNew.setBackgroundResource(R.drawable.ic_newdownloadcloud);
                }

                if (myfile.exists()) {
                    holder.infoButtonNew.setVisibility(View.VISIBLE);
                    holder.saveButtonNew.setBackgroundResource(R.drawable.ic_newdone);


                }

                //delete file code
                progressDialog = new ProgressDialog(NewFBRecycler.this);
                // The delete button asks for confirmation in a custom dialog whose yes and no
                // buttons close it themselves.
                holder.infoButtonNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //show confirmation dialog box
                        alertDialogBuilder = new AlertDialog.Builder(NewFBRecycler.this);
                        inflater = LayoutInflater.from(NewFBRecycler.this);
                        View subView = inflater.inflate(R.layout.confirmation_dialog2, null);
                        final Button no = subView.findViewById(R.id.noButton);
                        final Button yes = subView.findViewById(R.id.yesButton);
                        alertDialogBuilder.setView(subView);
                        dialog = alertDialogBuilder.create();
                        dialog.show();
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Removes the main file and, if present, the companion file,
                                    // then resets the row: purchase icon when neither subscription
                                    // nor track purchase holds, otherwise the download icon.
                                    getApplicationContext().deleteFile(filename + "0.m4a");
                                    if (myFileNB.exists()) {
                                        getApplicationContext().deleteFile(filename + "0NB.m4a");
                                    }
                                    Toast.makeText(NewFBRecycler.this, "'" + blog.getTitle() + "' deleted from internal storage", Toast.LENGTH_SHORT).show();
                                    holder.infoButtonNew.setVisibility(View.INVISIBLE);
                                    // Read again here because the purchase state may have changed
                                    // since the row was bound.
                                    isTrackPurchased = myPrefs.getBoolean("com.ra.vocal." + blog.getFilename() + "purchased", false);
                                    if (isSubscriptionPurchased == false && isTrackPurchased == false) {
                                        holder.saveButtonNew.setBackgroundResource(R.drawable.ic_purchase);
                                    } else {
                                        holder.saveButtonNew.setBackgroundResource(R.drawable.ic_cloud_download_old);
                                    }
                                    dialog.dismiss();
                                    // Storage text is refreshed so the freed space shows at once.
                                    availablespace.setText("Available Internal Storage: " + getAvailableInternalMemorySize());

                                } catch (Exception e) {
                                    Toast.makeText(NewFBRecycler.this, "Track does not exist", Toast.LENGTH_SHORT).show();

                                }

                            }
                        });
                    }
                });

                //saveButton only shows the track state; clicks are handled on root
                holder.saveButtonNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                //favouriteButtonbackground changes and saves to sharedpreferences
                holder.favouriteButtonNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the like: the preference key records the state, and the local
                        // database gets the track added or removed by filename so the favourites
                        // screen can list it.
                        SharedPreferences.Editor editor = myPrefs.edit();
                        isTrackLiked = myPrefs.getBoolean(blog.getFilename() + "liked", false);

                        if (isTrackLiked == false) {
                            isTrackPurchased = myPrefs.getBoolean("com.ra.vocal." + blog.getFilename() + "purchased", false);

                            db = new DatabaseHandler(NewFBRecycler.this);
                            // The last argument, 1, is passed along with the eleven row fields for
                            // the stored favourite.
                            db.addTrack(new TrackListModel(blog.getTitle(),
                                    blog.getComposer(),
                                    blog.getOrigkey(),
                                    blog.getOrigtempo(),
                                    blog.getFiledirectory(),
                                    blog.getCollectionFB(),
                                    blog.getFilename(),
                                    blog.getHastransposefiles(),
                                    blog.getHasnotebasher(),
                                    blog.getPauseposition(),
                                    blog.getPausebar(),
                                    1));

                            Toast.makeText(NewFBRecycler.this, "Saved " + blog.getTitle() + " to Favourites", Toast.LENGTH_SHORT).show();

                            editor.putBoolean(blog.getFilename() + "liked", true);
                            editor.commit();
                            holder.favouriteButtonNew.setBackgroundResource(R.drawable.ic_favorite);
                        } else {
                            db = new DatabaseHandler(NewFBRecycler.this);
                            db.deleteFromNewFBRecycler(blog.getFilename());
                            Toast.makeText(NewFBRecycler.this, "Removed " + blog.getTitle() + " from Favourites", Toast.LENGTH_SHORT).show();
                            editor.putBoolean(blog.getFilename() + "liked", false);
                            editor.commit();
                            holder.favouriteButtonNew.setBackgroundResource(R.drawable.ic_unfavorite);
                        }
                    }
                });

                // Tapping a row plays, downloads or offers a purchase, depending on whether the
                // track is unlocked and whether its file is already stored.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadHandler downloader = new DownloadHandler();
                        isTrackPurchased = myPrefs.getBoolean("com.ra.vocal." + blog.getFilename() + "purchased", false);

                        if(newuser == false){
                            // The check answers through a callback, so this tap decides with the
                            // flag as it stands and only later taps see the refreshed value.
                            checkActiveSubscriptions();
                        }

                        // A track is unlocked by an active subscription, a stored purchase of that
                        // track, or the Free Tracks label.
                        if (isSubscriptionPurchased || isTrackPurchased || blog.getCollectionFB() == "Free Tracks") {
                            if (myfile.exists()) {
                                // A stored file plays from local storage: MainActivity receives
                                // the row's fields plus loadfrom "local" and the filename as the
                                // file location.
                                Intent intent = new Intent(NewFBRecycler.this, MainActivity.class);
                                intent.putExtra("title", blog.title);
                                intent.putExtra("composer", blog.composer);
                                intent.putExtra("collectionFB", blog.collectionFB);
                                intent.putExtra("tempo", blog.origtempo);
                                intent.putExtra("filedirectory", blog.filedirectory);
                                intent.putExtra("key", blog.origkey);
                                intent.putExtra("filename", blog.filename);
                                intent.putExtra("hastransposefiles", blog.hastransposefiles);
                                intent.putExtra("loadfrom", "local");
                                intent.putExtra("filelocation", blog.filename);
                                intent.putExtra("hasnotebasher", blog.hasnotebasher);
                                intent.putExtra("pauseposition", blog.pauseposition);
                                intent.putExtra("pausebar", blog.pausebar);
                                startActivity(intent);
                            } else {
                                // The download is offered only after the connectivity check sets
                                // the connected field; otherwise a toast asks the user to check
                                // the network.
                                areweconnected();
                                if(connected){
                                    alertDialogBuilder = new AlertDialog.Builder(NewFBRecycler.this);
                                    inflater = LayoutInflater.from(NewFBRecycler.this);
                                    View subView = inflater.inflate(R.layout.confirmation_dialog_download, null);
                                    alertDialogBuilder.setView(subView);
                                    alertDialogBuilder.setTitle("Download");
                                    alertDialogBuilder.setMessage("'" + blog.title + "'?");
                                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // The row turns to the done icon and shows the delete
                                            // button only when downloadTrack returns true.
                                            if(downloader.downloadTrack(NewFBRecycler.this, blog, "fromRoot"))  {
                                                holder.saveButtonNew.setBackgroundResource(R.drawable.ic_newdone);
                                                holder.infoButtonNew.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog = alertDialogBuilder.create();
                                    dialog.show();

                                } else {
                                    Toast.makeText(NewFBRecycler.this, "Please check network connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Locked tracks lead to the purchase options for the track's
                            // collection.
                            getOfferings(blog.title, blog.filename, blog.collectionFB);
                        }

                    }

                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Waits 700 ms so the restarted adapter has time to load rows, then jumps without animation to
     * six rows past the saved position; a saved position of 20 scrolls to 26.
     */
    private void moveToPosition() {
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        setCurrentItem(adapterPosition + 6, false);
                    }
                }, 700);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Starts the adapter that onCreate's fetch created and refreshes the storage text, which
        // may have changed while the screen was hidden.
        adapter.startListening();
        availablespace.setText("Available Internal Storage: " + getAvailableInternalMemorySize());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    /**
     * Holds the views of one list row; root receives the row tap, and the three buttons carry the
     * delete, download and favourite actions.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle, txtCollection, txtComposer;
        public RelativeLayout root;
        public Button infoButtonNew, saveButtonNew, favouriteButtonNew;

        public ViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.list_rootNew);
            txtTitle = itemView.findViewById(R.id.titleNew);
            txtCollection = itemView.findViewById(R.id.collectionNew);
            txtComposer = itemView.findViewById(R.id.composerNew);
            infoButtonNew = itemView.findViewById(R.id.infoButtonNew);
            saveButtonNew = itemView.findViewById(R.id.saveButtonNew);
            favouriteButtonNew = itemView.findViewById(R.id.favouriteButtonNew);

        }


        public void setTxtTitle(String title) {
            txtTitle.setText(title);
        }

        /**
         * A collection of "Vocalises" is shown as "Free Tracks"; any other value is shown as
         * given.
         */
        public void setTxtCollection(String collection) {
            if (collection == "Vocalises") {
                txtCollection.setText("Free Tracks");
            }
            if (collection != "Vocalises") {
                txtCollection.setText(collection);
            }
        }

        public void setTxtComposer(String composer) {
            txtComposer.setText(composer);
        }

    }

    /**
     * Free bytes on the data partition are available blocks times block size, both as long so
     * large partitions do not overflow, then formatted by formatSize.
     */
    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    /**
     * Divides by 1024 at most twice, truncating, then adds a comma every three digits from the
     * right. Example: 5,368,709,120 bytes becomes 5,242,880 KB, then 5120 MB, then "5,120MB"; 500
     * stays "500" with no suffix, and 2048 becomes "2KB".
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // For "5120" the offset starts at 1, so one comma goes in before the "120"; a three-digit
        // number gives offset 0 and no comma.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * The condition groups as (mobile present and connected) or wifi connected, since && binds
     * tighter than ||; the result goes into the connected field and is also returned.
     */
    public boolean areweconnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile type has no network info on a device without mobile data.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
        } else connected = false;

        return connected;
    }

    public void getOfferings(String composerTitle, String filename, String collectionFB) {
        // The collection picks the offering: Grades 1-2 tier1, 3-4 tier2, 5-6 tier3, 7-8 tier4,
        // Requests tier5; a collection that matches none leaves offeringTier as an earlier call
        // set it.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                //Check which offering

                if (collectionFB.equals("Grade 1") || collectionFB.equals("Grade 2"))
                    offeringTier = "tier1";
                if (collectionFB.equals("Grade 3") || collectionFB.equals("Grade 4"))
                    offeringTier = "tier2";
                if (collectionFB.equals("Grade 5") || collectionFB.equals("Grade 6"))
                    offeringTier = "tier3";
                if (collectionFB.equals("Grade 7") || collectionFB.equals("Grade 8"))
                    offeringTier = "tier4";
                if (collectionFB.equals("Requests"))
                    offeringTier = "tier5";


                // The track price comes from the tier offering's lifetime package and the
                // subscription price from the current offering's monthly package.
                if (offerings.getAll() != null) {
                    Offering offering = offerings.getAll().get(offeringTier);
                    Package lifetime = offering.getLifetime();
                    Price trackPrice = lifetime.getProduct().getPrice();

                    Price subPrice = offerings.getCurrent().getMonthly().getProduct().getPrice();
                    String trackPricePlusTitle = "Purchase " + composerTitle + " for " + trackPrice.getFormatted() + "?";
                    String subPricePlusLabel = "Purchase subscription for " + subPrice.getFormatted() + "?";

                    // Tiers 1-4 list the track, the subscription and Cancel; choosing index 2,
                    // Cancel, matches neither branch and just closes the list.
                    String[] items = {trackPricePlusTitle, subPricePlusLabel, "Cancel"};
                    String[] subscriptionItems = {subPricePlusLabel, "Cancel"};
                    AlertDialog.Builder adb = new AlertDialog.Builder(NewFBRecycler.this);
                    adb.setTitle("Purchase Options");
                    if (offeringTier == "tier1" || offeringTier == "tier2" || offeringTier == "tier3" || offeringTier == "tier4") {
                        adb.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    buyRevenueCatTrack(composerTitle, filename, offeringTier);
                                } else if (which == 1) {
                                    purchaseRevenueCatSub();
                                }
                            }
                        });
                        adb.show();
                    }
                    // Requests tracks have no single-track price here, so only the subscription
                    // and Cancel are offered.
                    if (offeringTier == "tier5") {
                        adb.setItems(subscriptionItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    purchaseRevenueCatSub();
                                }
                            }
                        });
                        adb.show();
                    }
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                Toast.makeText(NewFBRecycler.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows one dialog with the lifetime price of tiers 1 to 4 and the monthly subscription price,
     * read from the same offerings getOfferings uses.
     */
    public void showPrices() {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(Offerings offerings) {
                if (offerings.getAll() != null) {
                    Package lifetime1 = offerings.getAll().get("tier1").getLifetime();
                    Package lifetime2 = offerings.getAll().get("tier2").getLifetime();
                    Package lifetime3 = offerings.getAll().get("tier3").getLifetime();
                    Package lifetime4 = offerings.getAll().get("tier4").getLifetime();

                    Price lifetimePrice1 = lifetime1.getProduct().getPrice();
                    Price lifetimePrice2 = lifetime2.getProduct().getPrice();
                    Price lifetimePrice3 = lifetime3.getProduct().getPrice();
                    Price lifetimePrice4 = lifetime4.getProduct().getPrice();

                    Price subPrice = offerings.getCurrent().getMonthly().getProduct().getPrice();

                    AlertDialog.Builder adb = new AlertDialog.Builder(NewFBRecycler.this);
                    adb.setTitle("Price list");
                    adb.setMessage("Grades 1-2: " + lifetimePrice1.getFormatted() + "\n" +
                            "Grades 3-4: " + lifetimePrice2.getFormatted() + "\n" +
                            "Grades 5-6: " + lifetimePrice3.getFormatted() + "\n" +
                            "Grades 7-8: " + lifetimePrice4.getFormatted() + "\n" +
                            "Monthly Subscription: " + subPrice.getFormatted());
                    adb.show();
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                Toast.makeText(NewFBRecycler.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the subscription terms first; only OK goes on to fetch the offerings and start the
     * purchase.
     */
    public void purchaseRevenueCatSub() {
        //confirmation dialog
        AlertDialog.Builder adb = new AlertDialog.Builder(NewFBRecycler.this);
        inflater = LayoutInflater.from(NewFBRecycler.this);
        View subView = inflater.inflate(R.layout.confirmation_dialog_download, null);
        adb.setView(subView);
        adb.setTitle("Purchase Subscription");
        adb.setMessage("Subscribe to unlock all tracks for one month. Payment will be charged to your Google account at the confirmation of purchase. The subscription automatically renews unless it is canceled at least 24 hours before the end of the current period. Your account will be charged for renewal within 24 hours prior to the end of the current period. You can manage and cancel your subscriptions by choosing 'Cancel Subscription' from the main menu.");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                //purchase sub
                Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
                    @Override
                    public void onReceived(Offerings offerings) {
                        // The purchase starts only when the current offering has a monthly
                        // package; otherwise OK just closes the dialog.
                        if (offerings.getCurrent() != null && offerings.getCurrent().getMonthly() != null) {
                            List<Package> packages = offerings.getCurrent().getAvailablePackages();
                            StoreProduct product = offerings.getCurrent().getMonthly().getProduct();
                            // The purchase uses the first package in the current offering's
                            // available list.
                            Package pack = packages.get(0);

                            Purchases.getSharedInstance().purchase(new PurchaseParams.Builder(NewFBRecycler.this, pack).build(), new PurchaseCallback() {
                                @Override
                                public void onCompleted(@NonNull StoreTransaction purchase, @NonNull CustomerInfo customerInfo) {

                                    // Success is judged by the "Unlimited downloads" entitlement,
                                    // the same one checkActiveSubscriptions and restorePurchases
                                    // test.
                                    if (customerInfo.getEntitlements().get("Unlimited downloads").isActive()) {
                                        // Stopping and restarting the adapter makes the rows bind
                                        // again, so their icons read the new subscription
                                        // preference.
                                        adapter.stopListening();

                                        isSubscriptionPurchased = true;
                                        newuser = false;
                                        myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                                        SharedPreferences.Editor editor = myPrefs.edit();
                                        editor.putBoolean("isSubscriptionActive", isSubscriptionPurchased);
                                        editor.putBoolean("newuser", newuser);

                                        Toast.makeText(NewFBRecycler.this, "Subscription Activated", Toast.LENGTH_SHORT).show();
                                        editor.commit();
                                        adapter.startListening();
                                        moveToPosition();

                                    }
                                }

                                @Override
                                public void onError(@NonNull PurchasesError error, boolean userCancelled) {
                                    Toast.makeText(NewFBRecycler.this, "Purchasing Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull PurchasesError error) {
                        Toast.makeText(NewFBRecycler.this, "Purchasing Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = adb.create();
        dialog.show();
    }

    /**
     * Buys one track whose store product id is the filename with the "com.ra.vocal." prefix. For
     * filename "abc", product "com.ra.vocal.abc" is bought, entitlement "abc" is checked, and
     * preference "com.ra.vocal.abcpurchased" is set.
     */
    public void buyRevenueCatTrack(String composerTitle, String filename, String tier) {
        productIds.clear();
        productIds.add("com.ra.vocal." + filename);
        Purchases.getSharedInstance().getProducts(productIds, new GetStoreProductsCallback() {
            @Override
            public void onReceived(@NonNull List<StoreProduct> storeProducts) {
                // The lookup asks for one id, so the first returned product is the track.
                StoreProduct product = storeProducts.get(0);
                Purchases.getSharedInstance().purchase(new PurchaseParams.Builder(NewFBRecycler.this, product).build(), new PurchaseCallback() {
                    @Override
                    public void onCompleted(@NonNull StoreTransaction purchase, @NonNull CustomerInfo customerInfo) {

                        if (customerInfo.getEntitlements().get(filename).isActive()) {
                            adapter.stopListening();

                            SharedPreferences.Editor editor = myPrefs.edit();
                            // This is the key row binding and row clicks read to treat the track
                            // as unlocked.
                            editor.putBoolean("com.ra.vocal." + filename + "purchased", true);
                            editor.commit();
                            adapter.startListening();
                            moveToPosition();

                        }
                    }

                    @Override
                    public void onError(@NonNull PurchasesError error, boolean userCancelled) {
                        // A cancel by the user gets a short notice; other errors point to Restore
                        // Purchases, which rewrites the same purchase keys.
                        if (userCancelled) {
                            Toast.makeText(NewFBRecycler.this, "Purchase cancelled by user", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NewFBRecycler.this, error.getMessage() + " Please select Restore Purchases if app doesn't update", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onError(@NonNull PurchasesError error) {

            }
        });
    }

    /**
     * Asks RevenueCat for the customer's state and stores whether "Unlimited downloads" is active
     * under "isSubscriptionActive"; newuser is cleared when it is active and is never set back to
     * true here.
     */
    public void checkActiveSubscriptions() {
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                myPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

                // The active-subscriptions set is compared through its string form, so only an
                // empty set, shown as "[]", takes the else branch.
                if (!customerInfo.getActiveSubscriptions().toString().equals("[]")) {
                    EntitlementInfo unlimitedStatus = customerInfo.getEntitlements().get("Unlimited downloads");
                    // With active subscriptions but no "Unlimited downloads" entitlement,
                    // requireNonNull throws and nothing is written.
                    boolean isunlimitedStatusActive = Objects.requireNonNull(unlimitedStatus).isActive();
                    if (isunlimitedStatusActive) {
                        isSubscriptionPurchased = true;
                        newuser = false;
                        SharedPreferences.Editor editor = myPrefs.edit();
                        editor.putBoolean("isSubscriptionActive", isSubscriptionPurchased);
                        editor.putBoolean("newuser", newuser);
                        editor.commit();
                    } else {
                        isSubscriptionPurchased = false;
                        SharedPreferences.Editor editor = myPrefs.edit();
                        editor.putBoolean("isSubscriptionActive", isSubscriptionPurchased);
                        editor.commit();
                    }
                } else {
                    isSubscriptionPurchased = false;
                    SharedPreferences.Editor editor = myPrefs.edit();
                    editor.putBoolean("isSubscriptionActive", isSubscriptionPurchased);
                    editor.commit();
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error) {

            }
        });

    }

    /**
     * Restores store purchases, writes a purchase key for each restored product, updates the
     * subscription flag, then restarts the adapter so the rows bind again.
     */
    public void restorePurchases() {
        Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {

                if (customerInfo.getAllPurchasedProductIds() != null) {
                    Toast.makeText(NewFBRecycler.this, "Please wait whilst purchases are being restored. This may take a few minutes", Toast.LENGTH_LONG).show();
                    adapter.stopListening();
                    int count = 0;
                    for (String purchase : customerInfo.getAllPurchasedProductIds()) {
                        // The subscription product is skipped because it is tracked by the
                        // entitlement, not a per-track key.
                        if (!purchase.equals("monthlysub")) {
                            SharedPreferences.Editor editor = myPrefs.edit();
                            // A restored id such as "com.ra.vocal.abc" becomes key
                            // "com.ra.vocal.abcpurchased", the key row binding reads for filename
                            // "abc".
                            editor.putBoolean(purchase + "purchased", true);
                            count += 1;
                            Toast.makeText(NewFBRecycler.this, String.valueOf(count) + " Purchases restored", Toast.LENGTH_SHORT).show();

                            editor.commit();
                        }

                        // The entitlement check sits inside the loop, so it runs once per restored
                        // product; with no restored products the subscription flag is not updated
                        // here.
                        if (customerInfo.getEntitlements().get("Unlimited downloads").isActive()) {
                            isSubscriptionPurchased = true;
                            newuser = false;
                            SharedPreferences.Editor editor = myPrefs.edit();
                            editor.putBoolean("isSubscriptionActive", isSubscriptionPurchased);
                            editor.putBoolean("newuser", newuser);
                            Toast.makeText(NewFBRecycler.this, "Subscription activated", Toast.LENGTH_SHORT).show();
                            editor.commit();
                        }
                    }
                    adapter.startListening();
                    moveToPosition();
                }

            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                Toast.makeText(NewFBRecycler.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the first visible adapter position; LinearLayoutManager gives
     * RecyclerView.NO_POSITION (-1) when no row is laid out.
     */
    private int getCurrentItem() {
        return ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Smooth scrolling animates through the rows between; otherwise the list jumps straight to the
     * position.
     */
    private void setCurrentItem(int position, boolean smooth) {
        if (smooth) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * True once the first visible row is past the top; -1 for an empty list also gives false.
     */
    public boolean hasPrevious() {
        return getCurrentItem() > 0;
    }

    /**
     * True while the first visible row is before the last one; with 10 rows and row 8 first
     * visible, 8 < 9 gives true.
     */
    public boolean hasNext() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        return getCurrentItem() < adapter.getItemCount() - 1;
    }

    /**
     * Smooth-scrolls back one row unless the first row is already at the top.
     */
    public void previous() {
        int position = getCurrentItem();
        if (position > 0) {
            setCurrentItem(position - 1, true);
        }
    }

    /**
     * Smooth-scrolls forward one row unless the last row is already first visible; with no adapter
     * attached it does nothing.
     */
    public void next() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        int position = getCurrentItem();
        if (position < adapter.getItemCount() - 1) {
            setCurrentItem(position + 1, true);
        }
    }

}
