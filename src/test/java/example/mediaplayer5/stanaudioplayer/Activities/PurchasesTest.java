/*
 * Drives the catalogue screen under Robolectric to check the paid-content flow. Clicking a locked
 * row opens a purchase dialog. Choosing an option either fails with a toast and leaves preferences
 * unchanged or, once a purchase is recorded on the shared Purchases instance, stores a purchased
 * flag in shared preferences and swaps the row's button icon. The price-list and restore menu
 * items and a second catalogue launch are checked against the same preferences. The private
 * helpers narrow the list to one row, read its button's drawable resource, and read or click the
 * latest AlertDialog, with idle() called after each click before anything is asserted.
 */
package example.mediaplayer5.stanaudioplayer.Activities;

import static example.mediaplayer5.stanaudioplayer.Screens.catalogue;
import static example.mediaplayer5.stanaudioplayer.Screens.idle;
import static example.mediaplayer5.stanaudioplayer.Screens.laidOut;
import static example.mediaplayer5.stanaudioplayer.Screens.prefs;
import static example.mediaplayer5.stanaudioplayer.Screens.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.revenuecat.purchases.Purchases;

import example.mediaplayer5.stanaudioplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    @Test
    public void buyingATrackFromItsRowUnlocksItOnlyOncePaid() {
        NewFBRecycler activity = catalogue(1);
        View row = row(activity, R.id.viewGrade3); // Caro mio ben, Grade 3: tier2

        row.performClick();
        idle();
        assertEquals("Purchase Options", title(dialog()));
        assertEquals(Arrays.asList("Purchase Caro mio ben for €2.99?", "Purchase subscription for €6.99?", "Cancel"), items(dialog()));
        // Choosing the single-track option before any purchase is recorded must not unlock: the
        // toast points to Restore Purchases, the purchased key stays absent and the icon remains
        // ic_purchase.
        choose(0);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Please select Restore Purchases if app doesn't update"));
        assertFalse(prefs().contains("com.ra.vocal.caromiobenpurchased"));
        assertEquals(R.drawable.ic_purchase, icon(row));

        // The recorded product id is the preference key without its "purchased" suffix, and that
        // pairing is what the assertions below rely on.
        Purchases.getSharedInstance().recordPurchaseForTesting("com.ra.vocal.caromioben");
        row.performClick();
        idle();
        choose(0);
        assertTrue(prefs().getBoolean("com.ra.vocal.caromiobenpurchased", false));
        // The icon is read from the list laid out again, which must still hold exactly one child,
        // rather than from the view clicked above.
        assertEquals(R.drawable.ic_newdownloadcloud, icon(row(activity)));
    }

    @Test
    public void aRequestOffersOnlyTheSubscriptionConfirmedFirst() {
        NewFBRecycler activity = catalogue(1);
        View row = row(activity, R.id.viewRequests); // Sebben crudele: tier5

        row.performClick();
        idle();
        // A request row offers only the subscription and Cancel, with no single-track option.
        assertEquals(Arrays.asList("Purchase subscription for €6.99?", "Cancel"), items(dialog()));
        choose(0);
        // Choosing the subscription opens a second, titled confirmation dialog, and only its
        // positive button starts the purchase.
        assertEquals("Purchase Subscription", title(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Purchasing Error: "));
        // The true default proves the key was written as false, not merely left missing.
        assertFalse(prefs().getBoolean("isSubscriptionActive", true));

        // Once monthlysub is recorded, the same two-step flow activates the subscription and
        // unlocks the request row.
        Purchases.getSharedInstance().recordPurchaseForTesting("monthlysub");
        row.performClick();
        idle();
        choose(0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Subscription Activated", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("isSubscriptionActive", false));
        assertEquals(R.drawable.ic_newdownloadcloud, icon(row(activity)));
    }

    @Test
    public void startCheckPriceListAndRestore() {
        NewFBRecycler activity = catalogue(1);
        // Creating the catalogue already writes isSubscriptionActive: contains() shows the key
        // exists and the true default shows its value is false.
        assertTrue(prefs().contains("isSubscriptionActive"));
        assertFalse(prefs().getBoolean("isSubscriptionActive", true));

        select(activity, R.id.showPriceList);
        assertEquals("Grades 1-2: €1.99\nGrades 3-4: €2.99\nGrades 5-6: €3.99\nGrades 7-8: €4.99\nMonthly Subscription: €6.99",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        // A restore with nothing recorded leaves the track key absent and the subscription off.
        select(activity, R.id.restorePurchases);
        assertFalse(prefs().contains("com.ra.vocal.amarillipurchased"));
        assertFalse(prefs().getBoolean("isSubscriptionActive", true));

        // With a track and the subscription both recorded, a single restore sets both flags.
        Purchases.getSharedInstance().recordPurchaseForTesting("com.ra.vocal.amarilli");
        Purchases.getSharedInstance().recordPurchaseForTesting("monthlysub");
        select(activity, R.id.restorePurchases);
        assertTrue(prefs().getBoolean("com.ra.vocal.amarillipurchased", false));
        assertTrue(prefs().getBoolean("isSubscriptionActive", false));
    }

    @Test
    public void purchasesOutliveOpeningTheCatalogueAgain() {
        catalogue(1);
        Purchases.getSharedInstance().recordPurchaseForTesting("monthlysub");
        // The second launch sets the subscription flag and unlocks the request row without any
        // restore being selected.
        NewFBRecycler activity = catalogue(1);
        assertTrue(prefs().getBoolean("isSubscriptionActive", false));
        assertEquals(R.drawable.ic_newdownloadcloud, icon(row(activity, R.id.viewRequests)));
    }

    /**
     * Clicks a filter view and returns the only row it leaves shown. The helper fails if the list
     * holds more or fewer than one row.
     */
    private static View row(NewFBRecycler activity, int filter) {
        activity.findViewById(filter).performClick();
        idle();
        return row(activity);
    }

    private static View row(NewFBRecycler activity) {
        RecyclerView list = laidOut(activity, R.id.list);
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0);
    }

    /**
     * Reads, through the Robolectric shadow, the resource id that the save button's background was
     * created from, so it can be compared with R.drawable constants.
     */
    private static int icon(View row) {
        return shadowOf(row.findViewById(R.id.saveButtonNew).getBackground()).getCreatedFromResId();
    }

    /**
     * The cast assumes the latest dialog is an AndroidX AlertDialog. Any other dialog class would
     * throw ClassCastException here.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /**
     * Collects the list dialog's items as strings in adapter order, so an assertion checks both
     * the labels and their order.
     */
    private static List<String> items(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /**
     * Simulates a tap on the item at this position, passing the position as the id as well and a
     * null view, then idles so the click's follow-up work runs.
     */
    private static void choose(int item) {
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }
}
