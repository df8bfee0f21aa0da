package example.mediaplayer5.stanaudioplayer.UI.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductMenuFragmentTest {

    public static class Host extends FragmentActivity implements ProductMenuFragment.ProductMenuListener {
        AlertDialog built;

        @Override
        public AlertDialog getDialogConfig(AlertDialog.Builder builder) {
            built = builder.setTitle("Products").setItems(new String[]{"Track", "Subscription"}, null).create();
            return built;
        }
    }

    @Test
    public void showsTheDialogItsHostBuilds() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ProductMenuFragment.newInstance().show(host.getSupportFragmentManager(), "products");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(host.built, ShadowDialog.getLatestDialog());
        assertTrue(host.built.isShowing());
        assertSame(host, host.built.getOwnerActivity());
    }

    @Test
    public void aHostWithoutTheListenerFails() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> host.getSupportFragmentManager().beginTransaction().add(ProductMenuFragment.newInstance(), "products").commitNow());
        assertTrue(e.getMessage().endsWith(" must implement ProductMenuListener"));
    }
}
