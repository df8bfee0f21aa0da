/*
 * Shows the bundled asset "TsandCs.pdf" in the layout's PDF viewer with swiping enabled. It uses
 * the same pattern as the About and privacy screens, only with a different layout and asset name.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import example.mediaplayer5.stanaudioplayer.R;

public class NewTermsAndConditions extends AppCompatActivity {
    PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_terms_and_conditions);

        pdfView = (PDFView) findViewById(R.id.tsandcsPDFView);
        pdfView.fromAsset("TsandCs.pdf").load();
        pdfView.setSwipeEnabled(true);

    }
}
