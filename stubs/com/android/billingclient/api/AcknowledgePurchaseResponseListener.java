/*
 * Stand-in for Google Play billing's AcknowledgePurchaseResponseListener (com.android.billingclient:billing 8.x is served,
 * but works only through the Play Store's billing service, which no machine here has).
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
