// Stand-in for the RevenueCat SDK (billing service): a completed purchase of a product.
package com.revenuecat.purchases.models;

public final class StoreTransaction {
    public final String productId;

    public StoreTransaction(String productId) {
        this.productId = productId;
    }
}
