// Stand-in for the RevenueCat SDK (billing service): the shared client. Offerings, products and
// entitlements come from the store catalogue (system property "revenuecat.store.file"). Nothing is
// paid: a purchase fails unless a test recorded it. What was bought belongs to the store account of
// the app's device, so it outlives configure. Callbacks come on the main looper.
package com.revenuecat.purchases;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.GetStoreProductsCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Purchases {
    private static final Map<Context, Set<String>> ACCOUNTS = new WeakHashMap<>();
    private static Purchases shared;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, StoreProduct> products = new HashMap<>();
    private final Map<String, String> grants = new HashMap<>(); // entitlement -> product granting it
    private final Set<String> subscriptions = new HashSet<>();
    private final Set<String> bought;
    private final Offerings offerings;

    private Purchases(JSONObject store, Set<String> bought) throws JSONException {
        this.bought = bought;
        JSONObject p = store.getJSONObject("products");
        for (String id : keys(p)) {
            products.put(id, new StoreProduct(id, new Price(p.getString(id))));
        }
        Map<String, Offering> all = new LinkedHashMap<>();
        JSONObject o = store.getJSONObject("offerings");
        for (String name : keys(o)) {
            JSONObject packs = o.getJSONObject(name);
            Map<String, Package> byType = new LinkedHashMap<>();
            for (String type : keys(packs)) {
                byType.put(type, new Package(products.get(packs.getString(type))));
                if (type.equals("monthly")) {
                    subscriptions.add(packs.getString(type));
                }
            }
            all.put(name, new Offering(byType));
        }
        offerings = new Offerings(all, all.get(store.getString("current")));
        JSONObject e = store.getJSONObject("entitlements");
        for (String name : keys(e)) {
            grants.put(name, e.getString(name));
        }
    }

    private static List<String> keys(JSONObject o) {
        List<String> list = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        // the stand-in writes no logs
    }

    public static Purchases configure(PurchasesConfiguration configuration) {
        String file = System.getProperty("revenuecat.store.file", "stubs/data/store.json");
        try {
            shared = new Purchases(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)),
                    ACCOUNTS.computeIfAbsent(configuration.context, account -> new LinkedHashSet<>()));
        } catch (IOException | JSONException ex) {
            // Configure throws on a missing or malformed catalogue, whereas the SDK's configure
            // reads no local file and fetches offerings from its backend.
            throw new IllegalStateException("Cannot read the store catalogue " + file, ex);
        }
        return shared;
    }

    /**
     * Returns null before the first configure call, whereas the SDK's getSharedInstance throws
     * when Purchases was never configured.
     */
    public static Purchases getSharedInstance() {
        return shared;
    }

    // For tests only: only a test's call records a purchase; the app never calls it.
    public void recordPurchaseForTesting(String productId) {
        bought.add(productId);
    }

    private CustomerInfo customerInfo() {
        Map<String, EntitlementInfo> entitlements = new HashMap<>();
        for (Map.Entry<String, String> g : grants.entrySet()) {
            entitlements.put(g.getKey(), new EntitlementInfo(bought.contains(g.getValue())));
        }
        Set<String> active = new LinkedHashSet<>(bought);
        active.retainAll(subscriptions);
        return new CustomerInfo(new EntitlementInfos(entitlements), active, new LinkedHashSet<>(bought));
    }

    /**
     * Here getOfferings, getProducts, getCustomerInfo and restorePurchases always answer through
     * onReceived and never call onError, unlike the SDK, whose calls can fail, for instance on
     * network errors.
     */
    public void getOfferings(ReceiveOfferingsCallback callback) {
        main.post(() -> callback.onReceived(offerings));
    }

    public void getProducts(List<String> productIds, GetStoreProductsCallback callback) {
        List<StoreProduct> found = new ArrayList<>();
        for (String id : productIds) {
            if (products.containsKey(id)) {
                found.add(products.get(id));
            }
        }
        main.post(() -> callback.onReceived(found));
    }

    public void purchase(PurchaseParams params, PurchaseCallback callback) {
        String id = params.product.getId();
        main.post(() -> {
            if (bought.contains(id)) {
                callback.onCompleted(new StoreTransaction(id), customerInfo());
            } else {
                callback.onError(new PurchasesError("The purchase could not be completed: billing is unavailable"), false);
            }
        });
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        main.post(() -> callback.onReceived(customerInfo()));
    }

    /**
     * Restoring here contacts no store and delivers the same customer info as getCustomerInfo,
     * while the SDK syncs purchases from the store account first.
     */
    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        main.post(() -> callback.onReceived(customerInfo()));
    }
}
