// Stand-in for the RevenueCat SDK (billing service): all offerings by name and the current one.
package com.revenuecat.purchases;

import java.util.Map;

public final class Offerings {
    private final Map<String, Offering> all;
    private final Offering current;

    Offerings(Map<String, Offering> all, Offering current) {
        this.all = all;
        this.current = current;
    }

    public Map<String, Offering> getAll() {
        return all;
    }

    public Offering getCurrent() {
        return current;
    }
}
