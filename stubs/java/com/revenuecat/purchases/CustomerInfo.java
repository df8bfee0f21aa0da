// Stand-in for the RevenueCat SDK (billing service): the user's entitlements and purchased products.
package com.revenuecat.purchases;

import java.util.Set;

/**
 * Keeps only these three values, whereas the SDK's CustomerInfo also carries expiration dates.
 */
public final class CustomerInfo {
    private final EntitlementInfos entitlements;
    private final Set<String> activeSubscriptions;
    private final Set<String> purchased;

    CustomerInfo(EntitlementInfos entitlements, Set<String> activeSubscriptions, Set<String> purchased) {
        this.entitlements = entitlements;
        this.activeSubscriptions = activeSubscriptions;
        this.purchased = purchased;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }

    public Set<String> getActiveSubscriptions() {
        return activeSubscriptions;
    }

    public Set<String> getAllPurchasedProductIds() {
        return purchased;
    }
}
