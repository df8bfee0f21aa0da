// Stand-in for the RevenueCat SDK (billing service): the catalogue's entitlements by name.
package com.revenuecat.purchases;

import java.util.Map;

public final class EntitlementInfos {
    private final Map<String, EntitlementInfo> all;

    EntitlementInfos(Map<String, EntitlementInfo> all) {
        this.all = all;
    }

    public EntitlementInfo get(String name) {
        return all.get(name);
    }
}
