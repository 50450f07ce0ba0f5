/*
 * Checks the billing client the game calls, on a BillingClient whose user owns only what PaidStore
 * sells and whose every purchase flow ends cancelled. The store posts its answers to the main
 * looper, so tests run it idle before reading the ordered messages the game received.
 */
package com.galnenia.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityMessages;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** GalneniaBillingClient on the billing stand-in, as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class GalneniaBillingClientTest {
	private static final String[] INAPP = {"gem_100", "gem_500"};
	private static final String[] SUBS = {"vip_month"};

	private Activity activity;
	private GalneniaBillingClient billing;

	@Before
	public void setUp() {
		// Owned purchases live in a static map, so they would carry over between tests without
		// this reset.
		PaidStore.reset();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		billing = new GalneniaBillingClient("Billing");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The store's answers to init are posted, so idling is what delivers onInit and any owned
	 * purchases.
	 */
	private void init() {
		billing.init(INAPP, SUBS);
		idle();
	}

	private static BillingResult result(int code) {
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	/** Where a line stands in the whole log, any tag. */
	private static int logIndex(String msg) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			lines.add(item.msg);
		}
		return lines.indexOf(msg);
	}

	@Test
	public void initLoadsProductsThenQueriesPurchases() {
		init();
		assertEquals(Collections.singletonList("Billing onInit "), UnityMessages.all());
		int onInit = logIndex("Billing onInit ");
		int subsLoaded = logIndex("refresh onSkuDetailsResponse subs item ResponseCode = 0");
		// Subscription details must be logged before onInit, and purchases queried only after it,
		// so init is reported once all products are described.
		assertTrue(0 <= subsLoaded && subsLoaded < onInit);
		assertTrue(onInit < logIndex("queryPurchases"));
		for (String id : new String[] {"gem_100", "gem_500", "vip_month"}) {
			assertEquals(id, billing.getSkuDetails(id).getProductId());
		}
		// Only the subscription is expected to carry offer details: none for an in-app product,
		// one offer for vip_month.
		assertNull(billing.getSkuDetails("gem_100").getSubscriptionOfferDetails());
		assertEquals(1, billing.getSkuDetails("vip_month").getSubscriptionOfferDetails().size());
		assertNull(billing.getSkuDetails("gem_999"));

		ShadowLog.clear();
		// A second init with a null in-app list and no subscriptions still reports onInit once but
		// leaves gem_100 undescribed, so it replaces the earlier details instead of adding to
		// them.
		billing.init(null, new String[0]);
		idle();
		assertEquals(Collections.singletonList("Billing onInit "), UnityMessages.all());
		assertNull(billing.getSkuDetails("gem_100"));
	}

	@Test
	public void purchaseLaunchesFlowForLoadedProductsOnly() {
		// Before init no product is described, so purchase returns false.
		assertFalse(billing.purchase("gem_100", BillingClient.ProductType.INAPP, "account"));
		init();
		ShadowLog.clear();

		// An id not asked for at init is refused, and nothing reaches the game.
		assertFalse(billing.purchase("gem_999", BillingClient.ProductType.INAPP, "account"));
		idle();
		assertEquals(Collections.emptyList(), UnityMessages.all());

		// The store opens each flow, answers OK and then posts USER_CANCELED (1), so both launches
		// return true and each ends as onPurchaseFailure 1.
		assertTrue(billing.purchase("gem_100", BillingClient.ProductType.INAPP, "account"));
		assertTrue(billing.purchase("vip_month", BillingClient.ProductType.SUBS, "account"));
		idle();
		assertEquals(Arrays.asList("Billing onPurchaseFailure 1", "Billing onPurchaseFailure 1"),
				UnityMessages.all());
	}

	@Test
	public void purchasesUpdatedAnnouncesEachBoughtProduct() throws Exception {
		init();
		ShadowLog.clear();
		Purchase bought = PaidStore.purchase(Purchase.PurchaseState.PURCHASED, "t1", "gem_100", "gem_500");
		Purchase pending = PaidStore.purchase(Purchase.PurchaseState.PENDING, "t2", "vip_month");
		// Trace: the purchased order lists two products, so the game hears onPurchase once for
		// each; the pending one is neither announced nor kept; the OK result with a null list
		// gives onPurchaseFailure 0, its response code.
		billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Arrays.asList(bought, pending));
		billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), null);

		assertEquals(Arrays.asList("Billing onPurchase gem_100", "Billing onPurchase gem_500",
				"Billing onPurchaseFailure 0"), UnityMessages.all());
		assertSame(bought, billing.getPurchase("gem_100"));
		assertSame(bought, billing.getPurchase("gem_500"));
		assertNull(billing.getPurchase("vip_month"));
	}

	@Test
	public void ownedPurchasesAreAnnouncedAfterInit() throws Exception {
		// Owned purchases of both types are found by the purchase queries after init and are
		// expected right after onInit, in-app before subscription.
		PaidStore.sell(BillingClient.ProductType.INAPP, "t1", "gem_500");
		PaidStore.sell(BillingClient.ProductType.SUBS, "t2", "vip_month");
		init();
		List<String> got = UnityMessages.all();
		assertEquals("Billing onInit ", got.get(0));
		assertEquals(Arrays.asList("Billing onPurchase gem_500", "Billing onPurchase vip_month"),
				got.subList(1, got.size()));
		assertNotNull(billing.getPurchase("vip_month"));
	}

	@Test
	public void consumeAndAcknowledgeNeedAPaidPurchase() throws Exception {
		init();
		ShadowLog.clear();
		// Not in the owned map: consume fails with its token and acknowledging fails with
		// ITEM_NOT_OWNED (8), in call order.
		Purchase unpaid = PaidStore.purchase(Purchase.PurchaseState.PURCHASED, "t0", "gem_100");
		billing.consume(unpaid);
		billing.acknowledgePurchase(unpaid);
		idle();
		assertEquals(Arrays.asList("Billing onConsumeFailure t0", "Billing onConsumeFailure 8"),
				UnityMessages.all());

		ShadowLog.clear();
		// Owned, so acknowledging succeeds and the first consume removes it; the second consume
		// then finds nothing owned and fails with the token. A purchase already marked
		// acknowledged yields no message, as the list of three shows.
		Purchase paid = PaidStore.sell(BillingClient.ProductType.INAPP, "t1", "gem_100");
		billing.acknowledgePurchase(paid);
		billing.consume(paid);
		billing.consume(paid);
		billing.acknowledgePurchase(new Purchase(
				"{\"purchaseToken\":\"t1\",\"productIds\":[\"gem_100\"],\"purchaseState\":1,\"acknowledged\":true}",
				"signature"));
		idle();
		assertEquals(Arrays.asList("Billing onConsume onAcknowledgePurchaseResponse",
				"Billing onConsume t1", "Billing onConsumeFailure t1"), UnityMessages.all());
	}

	@Test
	public void disposeForgetsEverything() throws Exception {
		init();
		billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
				Collections.singletonList(PaidStore.purchase(Purchase.PurchaseState.PURCHASED, "t1", "gem_100")));
		// After dispose no purchase or product detail is kept, and purchase is refused as before
		// init.
		billing.dispose();
		assertNull(billing.getPurchase("gem_100"));
		assertNull(billing.getSkuDetails("gem_100"));
		assertFalse(billing.purchase("gem_100", BillingClient.ProductType.INAPP, "account"));
	}

	/** The Unreal host's part: it receives the native callbacks. */
	private static class UnrealBilling extends GalneniaBillingClient {
		final List<String> calls = new ArrayList<>();

		UnrealBilling() {
			super("");
		}

		@Override
		public void nativeonInit(String arg0) {
			calls.add("nativeonInit " + arg0);
		}

		@Override
		public void nativeonPurchaseFailure(String arg0) {
			calls.add("nativeonPurchaseFailure " + arg0);
		}
	}

	@Test
	public void withoutObjectNameResultsGoToNativeCallbacks() {
		UnrealBilling unreal = new UnrealBilling();
		// This init takes the activity as an argument; the game's log must stay empty because
		// results go only to the overridden native methods.
		unreal.init(INAPP, SUBS, activity);
		idle();
		assertTrue(unreal.purchase("gem_100", BillingClient.ProductType.INAPP, "account"));
		idle();
		assertEquals(Arrays.asList("nativeonInit ", "nativeonPurchaseFailure 1"), unreal.calls);
		assertEquals(Collections.emptyList(), UnityMessages.all());
	}
}
