/*
 * Stand-in for Google Play billing's ProductDetails (com.android.billingclient:billing 8.x is served,
 * but works only through the Play Store's billing service, which no machine here has).
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A product as the store describes it; a subscription has one offer. */
public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    /** The offers of a subscription, or null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) {
            return null;
        }
        return Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId));
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
