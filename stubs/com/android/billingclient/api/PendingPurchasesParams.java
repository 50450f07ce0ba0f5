/*
 * Stand-in for Google Play billing's PendingPurchasesParams (com.android.billingclient:billing 8.x is served,
 * but works only through the Play Store's billing service, which no machine here has).
 */
package com.android.billingclient.api;

/** The stand-in's store never makes a purchase pending, so these settings change nothing. */
public final class PendingPurchasesParams {
    private PendingPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {}

        public Builder enableOneTimeProducts() {
            return this;
        }

        public Builder enablePrepaidPlans() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
