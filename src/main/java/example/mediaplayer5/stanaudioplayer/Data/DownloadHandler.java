/*
 * Fetches a track's audio from Firebase Storage into the app's private files directory and, when
 * asked, opens MainActivity on the local copy. downloadTrack first checks connectivity through
 * areweconnected, then a purchase gate read from shared preferences, then downloads the main file
 * and, when hasnotebasher is "yes", a second file, driving one progress dialog across both as 0 to
 * 50% and 50 to 100%. The downloads run asynchronously, so state the listeners need is held in
 * fields and final locals, and the boolean result says only whether a download was started.
 */
package example.mediaplayer5.stanaudioplayer.Data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import example.mediaplayer5.stanaudioplayer.Activities.NewFBRecycler;
import example.mediaplayer5.stanaudioplayer.MainActivity;
import example.mediaplayer5.stanaudioplayer.Model.Blog;

import java.io.File;

public class DownloadHandler extends NewFBRecycler {

    /**
     * Recreated on each downloadTrack call and shared by every listener of that call, which shows,
     * updates and dismisses it.
     */
    ProgressDialog progressDialog;

    private StorageReference mStorageRef;
    private StorageReference mStorageRefM3;
    private StorageReference mStorageRefM2;
    private StorageReference mStorageRefM1;
    private StorageReference mStorageRefP1;
    private StorageReference mStorageRefP2;
    private StorageReference mStorageRefP3;
    private StorageReference mStorageRefNB;

    /**
     * Written and returned by areweconnected; it holds the result of the latest check only.
     */
    boolean connected=false;
    private LayoutInflater inflater;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog dialog;
    private SharedPreferences myPrefs;
    /**
     * Same name as the literal passed to getSharedPreferences in downloadTrack, so both refer to
     * one preferences file.
     */
    private static final String PREFS_NAME = "myPrefsFile";
    private Boolean isTrackPurchased, isSubscriptionPurchased;
    /**
     * Set to true once the main file has arrived, before the second file (if any) has finished.
     */
    boolean downloaded=false;




    /**
     * Preconditions: blog.hasnotebasher and fromWhere must be non-null, since their equals calls
     * run inside the success listeners, outside the try block below. Only fromWhere equal to
     * "fromRoot" opens the player after the download.
     */
    public boolean downloadTrack(final Context ctx, final Blog blog, final String fromWhere){

        progressDialog = new ProgressDialog(ctx);

        // Local names are the filename with a suffix, e.g. filename "song" gives "song0.m4a" and
        // "song0NB.m4a" in ctx.getFilesDir(); each remote path adds filedirectory in front of the
        // same name.
        File myFile = new File(ctx.getFilesDir(), blog.filename +"0.m4a");
        File myFileM3 = new File(ctx.getFilesDir(), blog.filename +"M3.m4a");
        File myFileM2 = new File(ctx.getFilesDir(), blog.filename +"M2.m4a");
        File myFileM1 = new File(ctx.getFilesDir(), blog.filename +"M1.m4a");
        File myFileP1 = new File(ctx.getFilesDir(), blog.filename +"P1.m4a");
        File myFileP2 = new File(ctx.getFilesDir(), blog.filename +"P2.m4a");
        File myFileP3 = new File(ctx.getFilesDir(), blog.filename +"P3.m4a");
        final File myFileNB = new File(ctx.getFilesDir(), blog.filename +"0NB.m4a");
        // Create a storage reference from our app
        mStorageRef = FirebaseStorage.getInstance().getReference(blog.filedirectory + blog.filename +"0.m4a");
        // The remote path is plain concatenation with no separator added, so filedirectory must
        // carry its own trailing slash.
        mStorageRefM3 = FirebaseStorage.getInstance().getReference(blog.filedirectory + blog.filename +"M3.m4a");
        mStorageRefM2 = FirebaseStorage.getInstance().getReference(blog.filedirectory + blog.filename +"M2.m4a");
        mStorageRefM1 = FirebaseStorage.getInstance().getReference(blog.filedirectory + blog.filename +"M1.m4a");
        mStorageRefP1 = FirebaseStorage.getInstance().getReference(blog.filedirectory + blog.filename +"P1.m4a");
        mStorageRefP2 = FirebaseStorage.getInstance().getReference(blog.filedirectory + blog.filename +"P2.m4a");
        mStorageRefP3 = FirebaseStorage.getInstance().getReference(blog.filedirectory + blog.filename +"P3.m4a");
        mStorageRefNB = FirebaseStorage.getInstance().getReference(blog.filedirectory + blog.filename +"0NB.m4a");


        // Restore preferences
        myPrefs = ctx.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        // The key is built from the filename, e.g. "song" gives "com.ra.vocal.songpurchased"; a
        // missing key counts as not purchased.
        isTrackPurchased = myPrefs.getBoolean("com.ra.vocal." +blog.getFilename() + "purchased", false);
        isSubscriptionPurchased = myPrefs.getBoolean("isSubscriptionActive", false);

        // Built before the download so the final success listener can start it; loadfrom "local"
        // and filelocation set to the filename describe the copy just saved.
        final Intent activityChangeIntent = new Intent(ctx, MainActivity.class);
        activityChangeIntent.putExtra("title", blog.title);
        activityChangeIntent.putExtra("composer", blog.composer);
        activityChangeIntent.putExtra("collectionFB", blog.collectionFB);
        activityChangeIntent.putExtra("tempo",blog.origtempo);
        activityChangeIntent.putExtra("filedirectory", blog.filedirectory);
        activityChangeIntent.putExtra("key", blog.origkey);
        activityChangeIntent.putExtra("filename", blog.filename);
        activityChangeIntent.putExtra("hastransposefiles", blog.hastransposefiles);
        activityChangeIntent.putExtra("loadfrom","local");
        activityChangeIntent.putExtra("filelocation",blog.filename);
        activityChangeIntent.putExtra("hasnotebasher", blog.hasnotebasher);
        activityChangeIntent.putExtra("pauseposition", blog.pauseposition);
        activityChangeIntent.putExtra("pausebar", blog.pausebar);



        // Offline: nothing is downloaded and the method returns false after a toast.
        if (areweconnected(ctx) ==true){

            // Access is allowed by a track purchase, by a subscription, or by the track being in
            // the "Free Tracks" collection; any one of the three is enough.
            if ((isTrackPurchased == false)  && (isSubscriptionPurchased==false) && (!"Free Tracks".equals(blog.collectionFB))) {

                Toast toast = Toast.makeText(ctx, "Please purchase track or subscription", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }


            // The try only covers starting the download and registering listeners; exceptions
            // thrown later inside a listener are not caught here.
            try{
                progressDialog.setTitle("Downloading...");
                progressDialog.setMessage(null);
                progressDialog.show();

                // Success, progress and failure listeners are all chained on the same task, so
                // exactly one of success or failure ends the main download.
                mStorageRef.getFile(myFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        downloaded=true;
                        // Tracks with a note file need a second download before the dialog closes;
                        // the player is opened only after both files have arrived.
                        if (blog.hasnotebasher.equals("yes")) {

                            mStorageRefNB.getFile(myFileNB).addOnSuccessListener (new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                    progressDialog.dismiss();
                                    downloaded=true;
                                    if(fromWhere.equals("fromRoot")) {
                                        ctx.startActivity(activityChangeIntent);

                                    }
                                }
                            }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                    // Worked example: 3000 of 6000 bytes gives 50.0, halved and
                                    // offset to 75, so this second download fills the upper half
                                    // of the dialog.
                                    double temppercentagecomplete = (100.0 * taskSnapshot.getBytesTransferred()/taskSnapshot.getTotalByteCount());

                                    double percentagecomplete = temppercentagecomplete/2 +50;
                                    progressDialog.setMessage("Downloaded " + (int) percentagecomplete + "%...");
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // The main file alone would pass for a whole download.
                                    progressDialog.dismiss();
                                    // Both local names are removed, so a partial second file and
                                    // the completed main file do not remain.
                                    ctx.deleteFile(blog.filename + "0.m4a");
                                    ctx.deleteFile(blog.filename + "0NB.m4a");
                                    Toast.makeText(ctx, "Error (52) downloading file- Please contact us if the error persists", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // Without a note file the dialog closes straight from the main
                            // download, so its message never goes past 50%.
                            progressDialog.dismiss();
                            downloaded=true;

                            if(fromWhere.equals("fromRoot")) {
                                ctx.startActivity(activityChangeIntent);
                            }
                        }

                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // Worked example: 3000 of 6000 bytes gives 50.0, halved to 25, shown as
                        // "Downloaded 25%...".
                        double temppercentagecomplete = (100.0 * taskSnapshot.getBytesTransferred()/taskSnapshot.getTotalByteCount());

                        double percentagecomplete = temppercentagecomplete/2;

                        progressDialog.setMessage("Downloaded " + (int)percentagecomplete + "%...");

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle any errors
                        progressDialog.dismiss();
                        // Any partial main file is deleted so it is not mistaken for a complete
                        // download later.
                        String tempfilename=blog.filename;
                        ctx.deleteFile(tempfilename +"0.m4a");
                        // The note file is deleted only if one exists at its local path.
                        if (myFileNB.exists()) {
                            ctx.deleteFile(tempfilename + "0NB.m4a");
                        }
                        Toast toast = Toast.makeText(ctx, "Error (52) downloading file- Please contact us if the error persists", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
                // Returned as soon as the download is started, before any listener runs;
                // completion and failure are reported only through the dialog, toasts and the
                // activity launch.
                return true;
            }
            catch(Exception e){
                e.printStackTrace();
                Toast toast = Toast.makeText(ctx, "Error (62) downloading file- Please contact us if the error persists",Toast.LENGTH_SHORT);
                toast.show();

                // Reached only when starting the download throws; no listener has run, so no files
                // need deleting.
                return false;
            }
        } else {

            Toast toast = Toast.makeText(ctx, "Please check network connection",Toast.LENGTH_SHORT);
            toast.show();
            return false;

        }

    }


    /**
     * Because && binds tighter than ||, the test is (mobile present and connected) or Wi-Fi
     * connected, and either one alone counts as connected.
     */
    public  boolean areweconnected(Context ctx){

        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(ctx.CONNECTIVITY_SERVICE);

        // A device without mobile data has no mobile network info.
        if (cm.getNetworkInfo(cm.TYPE_MOBILE) != null && cm.getNetworkInfo(cm.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                cm.getNetworkInfo(cm.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            //we are connected to a network
            connected = true;
        }
        else
            connected = false;

        return connected;
    }

}
