// Stand-in for the RevenueCat SDK (billing service): the settings given to Purchases.configure.
package com.revenuecat.purchases;

import android.content.Context;

public final class PurchasesConfiguration {
    final String apiKey;

    private PurchasesConfiguration(String apiKey) {
        this.apiKey = apiKey;
    }

    public static final class Builder {
        private final String apiKey;

        public Builder(Context context, String apiKey) {
            this.apiKey = apiKey;
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration(apiKey);
        }
    }
}
