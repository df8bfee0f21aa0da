/*
 * Binds a list of Blog entries to rows that show title, composer and collection, and lets each row
 * play, download or delete an audio file. Each entry maps to a cloud storage path filedirectory +
 * filename + "0.m4a" and to a local file filename + "0.m4a" in the app's internal files directory.
 * Whether that local file exists decides which buttons a row shows. onBindViewHolder sets the
 * buttons from that check, and the ViewHolder's click handlers start MainActivity, delete the
 * local file, or download it from Firebase Storage with a progress dialog. The adapter's context,
 * storage reference and progress dialog fields are shared by all holders.
 */
package example.mediaplayer5.stanaudioplayer.Data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import example.mediaplayer5.stanaudioplayer.MainActivity;
import example.mediaplayer5.stanaudioplayer.Model.Blog;
import example.mediaplayer5.stanaudioplayer.R;

import java.io.File;
import java.util.List;

public class BlogRecyclerAdapter extends RecyclerView.Adapter<BlogRecyclerAdapter.ViewHolder> {

    /**
     * Also reassigned by every ViewHolder constructor to the context that holder is given.
     */
    private Context context;
    private List<Blog> blogList;
    /**
     * Overwritten on each bind and on each button click. The click handler rebuilds it for the
     * tapped row just before downloading, so a value left by binding another row isn't the one
     * downloaded.
     */
    private StorageReference mStorageRef;
    private DatabaseHandler db;
    /**
     * One dialog field serves the whole adapter. Each button click replaces it with a new dialog,
     * and the download callbacks dismiss whichever dialog the field holds when they run.
     */
    ProgressDialog progressDialog;


    public BlogRecyclerAdapter(Context context, List<Blog> blogList) {

        this.context = context;
        this.blogList = blogList;

    }

    @Override
    public BlogRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_row2, parent, false);

        return new ViewHolder(view, context);
    }

        @Override
    public void onBindViewHolder(BlogRecyclerAdapter.ViewHolder viewHolder, int i) {

        Blog blog = blogList.get(i);

        final String filedirectory = blog.getFiledirectory();
        final String filename = blog.getFilename();

        // Example: filedirectory "tracks/" and filename "song" give the storage path
        // "tracks/song0.m4a" and the local file "song0.m4a". The strings are joined with no
        // separator, so any separator has to be part of filedirectory.
        mStorageRef=FirebaseStorage.getInstance().getReference(filedirectory+filename+"0.m4a");


        File dir = context.getFilesDir();
        final File file = new File(dir, filename + "0.m4a");

        viewHolder.title.setText(blog.getTitle());
        viewHolder.composer.setText(blog.getComposer());
        viewHolder.collectionFB.setText(blog.getCollectionFB());

        // Downloaded state: show the delete button (infoButton) and turn saveButton into a play
        // button. Otherwise a reused row gets the not-downloaded state back.
        if (file.exists()) {

                viewHolder.infoButton.setVisibility(View.VISIBLE);
                viewHolder.saveButton.setBackgroundResource(R.drawable.ic_play_arrow);

        } else {

                viewHolder.infoButton.setVisibility(View.INVISIBLE);
                viewHolder.saveButton.setBackgroundResource(R.mipmap.baseline_cloud_download_black_18dp);

        }

    }

    @Override
    public int getItemCount() {
        return blogList.size();
    }

    /**
     * Holds one row's views and handles its clicks. A tap on the row itself opens MainActivity to
     * stream from the cloud, while infoButton and saveButton both go to onClick below, which tells
     * them apart by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public TextView composer;
        public TextView collectionFB;
        public Button infoButton;
        public Button saveButton;
        String origkey;
        String userid;


        public ViewHolder(View view, Context ctx) {

            super(view);

            // Writes the adapter's context field, not a holder field, so the last holder created
            // sets the context every row uses.
            context = ctx;

            title = (TextView) view.findViewById(R.id.postTitleList);
            composer = (TextView) view.findViewById(R.id.postTextList);
            collectionFB = (TextView) view.findViewById(R.id.postCollectionFB);

            infoButton = (Button) itemView.findViewById(R.id.infoButtonPR);
            saveButton = (Button) itemView.findViewById(R.id.saveButtonPR);

            userid = null;
            origkey = null;

            infoButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Read at tap time so the index follows the current list. A tap while the
                    // holder has no adapter position (NO_POSITION, -1) is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    final Blog blog = blogList.get(position);
                    final Intent intent = new Intent(context, MainActivity.class);

                    // The hastransposefiles and hasnotebasher extras are sent only on this path;
                    // the play path in onClick leaves them out.
                    intent.putExtra("title", blog.getTitle());
                    intent.putExtra("composer", blog.getComposer());
                    intent.putExtra("collectionFB", blog.getCollectionFB());
                    intent.putExtra("filedirectory", blog.getFiledirectory());
                    intent.putExtra("key", blog.getOrigkey());
                    intent.putExtra("filename", blog.getFilename());
                    intent.putExtra("hastransposefiles", blog.getHastransposefiles());
                    intent.putExtra("tempo", blog.getOrigtempo());
                    intent.putExtra("pauseposition", blog.getPauseposition());

                    // Both branches send the bare filename: MainActivity appends "0.m4a". "FB"
                    // also sends filedirectory, the local branch "local".
                    intent.putExtra("loadfrom", "FB");
                    intent.putExtra("hasnotebasher", blog.getHasnotebasher());
                    intent.putExtra("pausebar", blog.getPausebar());


                    context.startActivity(intent);

                }

            });

        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            final Blog blog = blogList.get(position);

            final String filedirectory = blog.getFiledirectory();
            final String filename = blog.getFilename();

            // Rebuilds the storage reference and the local file for the clicked row, rather than
            // using what the most recent bind left in the shared field.
            mStorageRef=FirebaseStorage.getInstance().getReference(filedirectory+filename+"0.m4a");


            File dir = context.getFilesDir();
            final File file = new File(dir, filename + "0.m4a");

            // Shows the delete button again if the file now exists, which covers a file that
            // appeared after this row was bound. It never hides the button here.
            if (file.exists()) {
                infoButton.setVisibility(View.VISIBLE);
            }

            // A new dialog is made on every click, including delete and play clicks that never
            // show it.
            progressDialog = new ProgressDialog(context);

            switch (view.getId()) {

                // Delete removes the local copy and puts the row back in its not-downloaded look:
                // delete button hidden, saveButton showing the download icon.
                case R.id.infoButtonPR:

                    context.deleteFile(filename + "0.m4a");
                    Toast.makeText(context, "File " + blog.getFilename() + " deleted from internal storage", Toast.LENGTH_SHORT).show();
                    infoButton.setVisibility(View.INVISIBLE);
                    saveButton.setBackgroundResource(R.mipmap.baseline_cloud_download_black_18dp);

                    break;

                case R.id.saveButtonPR:

                    // saveButton plays when the file is already stored and downloads otherwise,
                    // matching the icon onBindViewHolder set.
                    if (file.exists()) {

                        final Intent intent = new Intent(context, MainActivity.class);

                        intent.putExtra("title", blog.getTitle());
                        intent.putExtra("composer", blog.getComposer());
                        // The bare filename: MainActivity appends "0.m4a" for the local file.
                        intent.putExtra("filename", blog.getFilename());
                        intent.putExtra("key", blog.getOrigkey());
                        intent.putExtra("tempo", blog.getOrigtempo());
                        intent.putExtra("pauseposition", blog.getPauseposition());
                        intent.putExtra("pausebar", blog.getPausebar());

                        intent.putExtra("loadfrom", "local");

                        context.startActivity(intent);


                    } else {

                        progressDialog.setTitle("Downloading...");
                        progressDialog.setMessage(null);
                        progressDialog.show();

                        // getFile writes the stored object straight into the local file. Once it
                        // succeeds, the file.exists() checks here and in onBindViewHolder switch
                        // the row to play mode.
                        mStorageRef.getFile(file)

                                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {

                                    @Override
                                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                                        Toast.makeText(context, "Downloaded "+filename+" to internal storage", Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();

                                        // Updates this holder's buttons directly instead of
                                        // rebinding, giving the same look as a bound row whose
                                        // file exists.
                                        infoButton.setVisibility(View.VISIBLE);
                                        saveButton.setBackgroundResource(R.drawable.ic_play_arrow);

                                    }

                                })

                                .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {

                                    @Override

                                    public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {

                                        // Percentage of bytes received. For example, 512000 of
                                        // 2048000 bytes gives 25.0, shown as "Downloaded 25%..."
                                        // after the int cast drops any fraction. While both counts
                                        // are still 0, 0.0/0 is NaN and the cast gives 0.
                                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

                                        progressDialog.setMessage("Downloaded " + (int) progress + "%...");

                                    }

                                })

                                .addOnFailureListener(new OnFailureListener() {

                                    @Override
                                    public void onFailure(Exception exception) {

                                        // A failure only shows a message and closes the dialog.
                                        // The row keeps its download icon, so the user can tap
                                        // again.
                                        Toast.makeText(context, "Error downloading " + filename, Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();

                                    }

                                });

                    }

                    break;

            }

        }

    }

}
