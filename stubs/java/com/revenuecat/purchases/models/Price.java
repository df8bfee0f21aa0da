// Stand-in for the RevenueCat SDK (billing service): a product's price as shown (e.g. "€1.99").
package com.revenuecat.purchases.models;

public final class Price {
    private final String formatted;

    public Price(String formatted) {
        this.formatted = formatted;
    }

    public String getFormatted() {
        return formatted;
    }
}
