// Stand-in for the RevenueCat SDK (billing service): what to buy, a package's product or a product.
package com.revenuecat.purchases;

import android.app.Activity;

import com.revenuecat.purchases.models.StoreProduct;

public final class PurchaseParams {
    final StoreProduct product;

    private PurchaseParams(StoreProduct product) {
        this.product = product;
    }

    public static final class Builder {
        private final StoreProduct product;

        public Builder(Activity activity, Package pack) {
            this(activity, pack.getProduct());
        }

        public Builder(Activity activity, StoreProduct product) {
            this.product = product;
        }

        public PurchaseParams build() {
            return new PurchaseParams(product);
        }
    }
}
