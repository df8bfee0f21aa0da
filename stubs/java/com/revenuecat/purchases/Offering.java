// Stand-in for the RevenueCat SDK (billing service): an offering's packages by type ("lifetime", "monthly").
package com.revenuecat.purchases;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Offering {
    private final Map<String, Package> packages;

    Offering(Map<String, Package> packages) {
        this.packages = packages;
    }

    public Package getLifetime() {
        return packages.get("lifetime");
    }

    public Package getMonthly() {
        return packages.get("monthly");
    }

    public List<Package> getAvailablePackages() {
        return new ArrayList<>(packages.values());
    }
}
