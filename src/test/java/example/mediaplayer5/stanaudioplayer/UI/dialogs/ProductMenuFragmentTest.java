/*
 * Tests that the product-menu dialog fragment, shown over the catalogue activity, opens an alert
 * owned by that host, titled "Purchase Options" and listing two items. Also tests that adding it
 * to a plain FragmentActivity, which lacks its listener, throws an exception naming
 * ProductMenuListener.
 */
package example.mediaplayer5.stanaudioplayer.UI.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import example.mediaplayer5.stanaudioplayer.Activities.NewFBRecycler;
import example.mediaplayer5.stanaudioplayer.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductMenuFragmentTest {

    @Test
    public void showsTheDialogItsHostBuilds() {
        NewFBRecycler host = Screens.catalogue(1);
        ProductMenuFragment.newInstance().show(host.getSupportFragmentManager(), "products");
        // show() commits its transaction asynchronously, so the dialog exists only after the main
        // looper is idled.
        Screens.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(host, dialog.getOwnerActivity());
        assertEquals("Purchase Options", shadowOf(dialog).getTitle().toString());
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals("Subscription|Single track", items.getItem(0) + "|" + items.getItem(1));
    }

    @Test
    public void aHostWithoutTheListenerFails() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> host.getSupportFragmentManager().beginTransaction().add(ProductMenuFragment.newInstance(), "products").commitNow());
        assertTrue(e.getMessage().endsWith(" must implement ProductMenuListener"));
    }
}
