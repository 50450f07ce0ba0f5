/*
 * Stand-in for Google Play billing's BillingFlowParams (com.android.billingclient:billing 8.x is served,
 * but works only through the Play Store's billing service, which no machine here has).
 */
package com.android.billingclient.api;

import java.util.List;

/** What a purchase flow is for. The stand-in's flow always ends unpaid, so it reads none of it. */
public final class BillingFlowParams {
    private BillingFlowParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {}

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetailsParams() {}

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private Builder() {}

            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams();
            }
        }
    }
}
