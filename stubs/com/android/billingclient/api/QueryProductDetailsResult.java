/*
 * Stand-in for Google Play billing's QueryProductDetailsResult (com.android.billingclient:billing 8.x is served,
 * but works only through the Play Store's billing service, which no machine here has).
 */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
