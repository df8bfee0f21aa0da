/*
 * Downloads a single file from Firebase Storage into the app's private files directory when the
 * button is pressed. The file is named by the "filename" intent extra. onCreate resolves the
 * storage reference once. Each click shows a progress dialog, starts getFile, and attaches three
 * listeners: a progress listener that rewrites the dialog message with a percentage, plus success
 * and failure listeners that each dismiss the dialog and show a toast.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import example.mediaplayer5.stanaudioplayer.Data.DatabaseHandler;
import example.mediaplayer5.stanaudioplayer.R;

import java.io.File;

public class DownloadFile extends AppCompatActivity {
    private Button downloadButton;
    private Bundle extras;
    private StorageReference mStorageRef;
    private DatabaseHandler db;



    /**
     * One dialog instance is reused across clicks. It is shown at the start of each download and
     * dismissed by both the success and failure listeners.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_file);
        downloadButton = (Button)findViewById(R.id.downloadButtonB);
        extras = getIntent().getExtras();
        // The same name serves two purposes: it is the path inside the storage bucket, and it is
        // the local file name under getFilesDir().
        final String filename = extras.getString("filename");
        mStorageRef = FirebaseStorage.getInstance().getReference(filename);
        progressDialog = new ProgressDialog(this);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.setTitle("Downloading...");
                // Clearing the message removes a percentage left over from an earlier download
                // before the dialog is shown again.
                progressDialog.setMessage(null);
                progressDialog.show();
                // Every click targets the same local path, so a repeated download writes to the
                // same file.
                File localFile = new File(getApplicationContext().getFilesDir(), filename);

                mStorageRef.getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                Toast.makeText(DownloadFile.this, "Downloaded " + filename, Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();


                            }
                        })
                        .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // The arithmetic is done in doubles, so the multiply is not truncated. For
                        // example, 250,000 of 1,000,000 bytes gives 25.0 and shows "Downloaded
                        // 25%...". The int cast truncates, so 99.9 shows as 99.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        progressDialog.setMessage("Downloaded " + (int) progress + "%...");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // The dialog is dismissed before the error toast, so a failed download
                        // does not leave the dialog up.
                        progressDialog.dismiss();
                        Toast.makeText(DownloadFile.this, "Error downloading " + filename, Toast.LENGTH_LONG).show();
                    }
                });

            }
        });

    }

}
