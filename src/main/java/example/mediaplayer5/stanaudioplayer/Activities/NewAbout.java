/*
 * Shows the bundled asset "About.pdf" in the layout's PDF viewer with swiping between pages
 * enabled. The file must exist under the app's assets for loading to succeed.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import example.mediaplayer5.stanaudioplayer.R;

public class NewAbout extends AppCompatActivity {

    PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_about);

        pdfView = (PDFView) findViewById(R.id.aboutPDFView);
        pdfView.fromAsset("About.pdf").load();
        pdfView.setSwipeEnabled(true);
    }
}
