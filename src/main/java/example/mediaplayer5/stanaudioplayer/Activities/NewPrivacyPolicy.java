/*
 * Shows the bundled asset "Privacy policy new.pdf" in the layout's PDF viewer with swiping
 * enabled. The asset name includes spaces and must match the packaged file exactly.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import example.mediaplayer5.stanaudioplayer.R;

public class NewPrivacyPolicy extends AppCompatActivity {
    PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_privacy_policy);

        pdfView = (PDFView) findViewById(R.id.ppPDFView);
        pdfView.fromAsset("Privacy policy new.pdf").load();
        pdfView.setSwipeEnabled(true);
    }
}
