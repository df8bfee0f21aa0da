/*
 * Shows a list of tracks as rows of R.layout.list_row and acts on taps in those rows. A track
 * counts as stored when the app's files directory holds its filename plus "0.m4a", and binding
 * shows a row's save and delete buttons only then. Tapping a row either downloads a missing track
 * through DownloadHandler after a confirmation dialog, or opens a stored one in MainActivity when
 * the purchase preferences or the "Free Tracks" collection allow it. The delete button removes the
 * local audio files, and the favourite button calls deleteItem, which drops the row from the list,
 * the database and the "liked" preference. Each dialog reuses the adapter's builder, inflater and
 * dialog fields, so the dialog field always points at the most recent dialog.
 */
package example.mediaplayer5.stanaudioplayer.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import example.mediaplayer5.stanaudioplayer.Data.DatabaseHandler;
import example.mediaplayer5.stanaudioplayer.Data.DownloadHandler;
import example.mediaplayer5.stanaudioplayer.MainActivity;
import example.mediaplayer5.stanaudioplayer.Model.Blog;
import example.mediaplayer5.stanaudioplayer.Model.TrackListModel;
import example.mediaplayer5.stanaudioplayer.R;

import java.io.File;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter <MyAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so removals in deleteItem also shrink the caller's
     * list.
     */
    private List<TrackListModel> trackListModels;

    private Context context;

    /**
     * connected is written only by areweconnected and is read by the row-click handler straight
     * after that call.
     */
    private Boolean connected, isTrackPurchased, isSubscriptionPurchased;

    private SharedPreferences myPrefs;
    /**
     * Binding, the purchase check and deleteItem all open this same private preferences file.
     */
    private static final String PREFS_NAME = "myPrefsFile";
    private AlertDialog.Builder alertDialogBuilder;
    private LayoutInflater inflater;
    /**
     * The yes/no listeners dismiss through this field rather than a local, so they close whichever
     * dialog was created last.
     */
    private AlertDialog dialog;

    public MyAdapter(Context context, List<TrackListModel> trackListModels) {
        this.context = context;
        this.trackListModels = trackListModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still applies the row XML's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);

        // The holder gets the adapter's context, not the parent's, and uses it for dialogs, files
        // and preferences.
        return new ViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TrackListModel trackListModel = trackListModels.get(position);

        String filename = trackListModel.getFilename();

        // The filename "abc" maps to "abc0.m4a" in internal storage, and the click and delete code
        // use the same rule.
        File file = new File(context.getFilesDir(), filename + "0.m4a");

        myPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        holder.name.setText(trackListModel.getTitle());
        holder.collection.setText(trackListModel.getCollectionFB());
        holder.composer.setText(trackListModel.getComposer());
        // Holders are recycled, so both buttons are reset to hidden first; otherwise a row bound
        // after a stored track would keep that track's visible buttons.
        holder.deleteButtonDB.setVisibility(View.INVISIBLE);
        holder.saveButtonDB.setVisibility(View.INVISIBLE);
        holder.saveButtonDB.setBackgroundResource(R.drawable.ic_newdone);

        // Show the saved/delete controls only for tracks already stored locally
        if (file.exists()) {
            holder.deleteButtonDB.setVisibility(View.VISIBLE);
            holder.saveButtonDB.setVisibility(View.VISIBLE);
            holder.saveButtonDB.setBackgroundResource(R.drawable.ic_newdone);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the live list, which keeps it consistent with the removal that
        // deleteItem reports.
        return trackListModels.size();
    }

    /**
     * It is an inner, non-static class so its click handler can reach the adapter's context, list
     * and dialog fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name;
        public TextView collection;
        public TextView composer;
        public Button deleteButtonDB;
        public Button saveButtonDB;
        public Button favouriteButtonDB;
        public int id;
        public RelativeLayout root;
        /**
         * The purchase check in onClick writes these per-holder fields, which hide the adapter's
         * fields of the same names inside this class.
         */
        public Boolean isTrackPurchased, isSubscriptionPurchased, isDownloadable;

        public ViewHolder(View itemView, Context context) {
            super(itemView);

            root = itemView.findViewById(R.id.list_rootDB);
            name = (TextView) itemView.findViewById(R.id.titleDB);
            collection = (TextView) itemView.findViewById(R.id.collectionDB);
            composer = (TextView) itemView.findViewById(R.id.composerDB);
            deleteButtonDB = (Button) itemView.findViewById(R.id.deleteButtonDB);
            favouriteButtonDB = (Button) itemView.findViewById(R.id.favouriteButtonDB);
            saveButtonDB = (Button) itemView.findViewById(R.id.saveButtonDB);
            // The holder is the one listener for all four views, and onClick tells them apart by
            // view id.
            deleteButtonDB.setOnClickListener(this);
            favouriteButtonDB.setOnClickListener(this);
            saveButtonDB.setOnClickListener(this);
            root.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Read at click time, not bind time, so the index still matches after deleteItem has
            // removed earlier rows. A row already removed has no position and ignores the click.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            final TrackListModel track = trackListModels.get(position);

            switch (view.getId()) {

                case R.id.list_rootDB:

                    // The return value is ignored, and the result is read through the connected
                    // field below.
                    areweconnected(context);

                    String filename = track.getFilename();
                    File file = new File(context.getFilesDir(), filename + "0.m4a");

                    final DownloadHandler downloadHandler = new DownloadHandler();

                    // A missing local file sends the tap down the download path; an existing one
                    // sends it down the playback path.
                    if (!file.exists()) {

                        if (connected) {

                            alertDialogBuilder = new AlertDialog.Builder(context);
                            inflater = LayoutInflater.from(context);
                            View dialogView = inflater.inflate(R.layout.confirmation_dialog_download, null);

                            alertDialogBuilder.setView(dialogView);
                            alertDialogBuilder.setTitle("Download");
                            alertDialogBuilder.setMessage("'" + track.title + "'?");
                            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    // The Blog carries every track field the download call
                                    // receives, copied one by one from the row's model.
                                    Blog blog = new Blog();
                                    blog.setTitle(track.title);
                                    blog.setComposer(track.composer);
                                    blog.setCollectionFB(track.collectionFB);
                                    blog.setOrigtempo(track.origtempo);
                                    blog.setFiledirectory(track.filedirectory);
                                    blog.setOrigkey(track.origkey);
                                    blog.setFilename(track.filename);
                                    blog.setHastransposefiles(track.hastransposefiles);
                                    blog.setHasnotebasher(track.hasnotebasher);
                                    blog.setPauseposition(track.pauseposition);
                                    blog.setPausebar(track.pausebar);

                                    // The buttons appear only when downloadTrack reports true,
                                    // matching the rule binding uses for stored files.
                                    if (downloadHandler.downloadTrack(context, blog, "fromRoot")) {

                                        saveButtonDB.setVisibility(View.VISIBLE);
                                        deleteButtonDB.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                            dialog = alertDialogBuilder.create();

                            dialog.show();


                        } else {
                            Toast.makeText(context, "Please check network connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        myPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        // The key is built as prefix + filename + "purchased", so filename "abc"
                        // reads "com.ra.vocal.abcpurchased", which defaults to false when absent.
                        isTrackPurchased = myPrefs.getBoolean("com.ra.vocal." + track.getFilename() + "purchased", false);
                        isSubscriptionPurchased = myPrefs.getBoolean("isSubscriptionActive", false);

                        // Any one of the three grants access; the literal comes first in equals,
                        // so a null collectionFB gives false instead of throwing.
                        if (isTrackPurchased || isSubscriptionPurchased || "Free Tracks".equals(track.collectionFB)) {

                            // MainActivity gets the track's fields as extras, with loadfrom set to
                            // "local" since the file is already stored.
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("title", track.title);
                            intent.putExtra("composer", track.composer);
                            intent.putExtra("collectionFB", track.collectionFB);
                            intent.putExtra("tempo", track.origtempo);
                            intent.putExtra("filedirectory", track.filedirectory);
                            intent.putExtra("key", track.origkey);
                            intent.putExtra("filename", track.filename);
                            intent.putExtra("hastransposefiles", track.hastransposefiles);
                            intent.putExtra("loadfrom", "local");
                            intent.putExtra("filelocation", track.filename);
                            intent.putExtra("hasnotebasher", track.hasnotebasher);
                            intent.putExtra("pauseposition", track.pauseposition);
                            intent.putExtra("pausebar", track.pausebar);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "Please purchase track or subscription", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;

                case R.id.deleteButtonDB:
                    alertDialogBuilder = new AlertDialog.Builder(context);
                    inflater = LayoutInflater.from(context);
                    // This layout has its own yes/no buttons, so the dialog gets no builder
                    // buttons and listeners are attached to the inflated views.
                    View dialogView = inflater.inflate(R.layout.confirmation_dialog2, null);

                    Button noButton = (Button) dialogView.findViewById(R.id.noButton);
                    Button yesButton = (Button) dialogView.findViewById(R.id.yesButton);

                    alertDialogBuilder.setView(dialogView);
                    dialog = alertDialogBuilder.create();

                    dialog.show();

                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Besides "abc0.m4a", a track may have an "abc0NB.m4a" file, and that
                            // file is removed only when it exists.
                            File fileNB = new File(context.getFilesDir(), track.filename + "0NB.m4a");

                            try {
                                context.deleteFile(track.filename + "0.m4a");

                                if (fileNB.exists()) {
                                    context.deleteFile(track.filename + "0NB.m4a");
                                }

                                Toast.makeText(context, "'" + track.title + "' deleted from internal storage", Toast.LENGTH_SHORT).show();
                                // Hiding both buttons makes the row look as binding would draw it
                                // now that the file is gone.
                                saveButtonDB.setVisibility(View.INVISIBLE);
                                deleteButtonDB.setVisibility(View.INVISIBLE);
                                dialog.dismiss();


                            } catch (Exception e) {
                                Toast.makeText(context, "Track does not exist", Toast.LENGTH_SHORT).show();
                            }


                        }
                    });

                    break;

                case R.id.favouriteButtonDB:
                    // The position read at click time is passed on, so deleteItem removes the row
                    // that is currently at that index.
                    deleteItem(track.filename, position);
                    break;
            }
        }
    }

    /**
     * Shows a yes/no dialog; on yes it removes the track from the database table, the list and the
     * screen, and clears its "liked" flag. position must still be a valid list index when yes is
     * pressed.
     */
    public void deleteItem(final String filename, final int position) {

        alertDialogBuilder = new AlertDialog.Builder(context);
        inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.confirmation_dialog, null);

        Button noButton = (Button) dialogView.findViewById(R.id.noButton);
        Button yesButton = (Button) dialogView.findViewById(R.id.yesButton);

        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();

        dialog.show();

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                myPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor myeditor = myPrefs.edit();


                DatabaseHandler db = new DatabaseHandler(context);

                // The database row is removed first, so the track is gone from storage even before
                // the screen updates.
                db.deleteFromNewFBRecycler(filename);

                // The list is changed before notifyItemRemoved, so getItemCount already returns
                // the new size when RecyclerView asks.
                trackListModels.remove(position);
                notifyItemRemoved(position);

                // For filename "abc" the key is "abcliked"; commit writes it synchronously before
                // the dialog closes.
                myeditor.putBoolean(filename + "liked",false);
                myeditor.commit();

                dialog.dismiss();
            }
        });

    }

    /**
     * Reports whether the mobile or Wi-Fi network is CONNECTED, storing the answer in connected as
     * well as returning it.
     */
    public boolean areweconnected(Context ctx) {

        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // mobileNetwork is null on a device without mobile data.
        if (mobileNetwork != null && mobileNetwork.getState() == NetworkInfo.State.CONNECTED || wifiNetwork.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
        } else
            connected = false;

        return connected;
    }
}
