package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Test code alone makes the billing stand-in's store paid: it records what the user bought. */
public final class PaidStore {
    private PaidStore() {}

    /** A purchase as the store would hand it out, in the given state, not yet acknowledged. */
    public static Purchase purchase(int state, String token, String... productIds) throws JSONException {
        JSONObject json = new JSONObject()
                .put("orderId", "GPA." + token)
                .put("purchaseToken", token)
                .put("productIds", new JSONArray(productIds))
                .put("purchaseState", state);
        return new Purchase(json.toString(), "signature");
    }

    /** The user buys these products: the store owns the purchase from now on. */
    public static Purchase sell(String productType, String token, String... productIds) throws JSONException {
        Purchase purchase = purchase(Purchase.PurchaseState.PURCHASED, token, productIds);
        BillingClient.owned.computeIfAbsent(productType, type -> new ArrayList<>()).add(purchase);
        return purchase;
    }

    /** Back to a user who has not paid. */
    public static void reset() {
        BillingClient.owned.clear();
    }
}
