/*
 * Checks that the About, privacy policy and terms screens each show a PDFView whose content
 * description names the PDF asset it opened.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.github.barteksc.pdfviewer.PDFView;

import example.mediaplayer5.stanaudioplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Test
    public void eachScreenOpensItsPdfFromTheAssets() {
        check(NewAbout.class, R.id.aboutPDFView, "About.pdf");
        check(NewPrivacyPolicy.class, R.id.ppPDFView, "Privacy policy new.pdf");
        check(NewTermsAndConditions.class, R.id.tsandcsPDFView, "TsandCs.pdf");
    }

    /**
     * setup runs the full start lifecycle before the view is looked up. A wrong viewId gives null
     * and then a NullPointerException.
     */
    private static void check(Class<? extends Activity> screen, int viewId, String asset) {
        PDFView pdf = Robolectric.buildActivity(screen).setup().get().findViewById(viewId);
        assertEquals(asset, pdf.getContentDescription());
    }
}
