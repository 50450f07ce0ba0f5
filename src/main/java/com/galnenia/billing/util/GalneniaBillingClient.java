/*
 * Wraps the Play Billing client so a game host can query products, buy, consume and acknowledge,
 * with every result reported as a method name plus a string. init builds the client and connects.
 * On success, refresh fetches in-app details, then subscription details, into m_ProductMap, sends
 * onInit and runs queryPurchases, which fills m_PurchaseMap with PURCHASED purchases keyed by
 * product id and reports each id. purchase launches the buy flow from the cached details, and the
 * outcome arrives later in onPurchasesUpdated. init must run before the other calls, since it
 * creates the maps and the client they use.
 */
package com.galnenia.billing.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the client's purchase listener in init, so buy-flow results arrive in
 * onPurchasesUpdated; acknowledgePurchase passes this object as its response listener.
 */
public class GalneniaBillingClient implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
	private static final String VERSION = "8.1.0";
	private static final String TAG = "GalneniaBillingClient";
	/**
	 * These strings are both the Unity-side method names passed to UnitySendMessage and the switch
	 * keys in sendMessage, so changing one changes which receiver gets the message.
	 */
	private static final String METHOD_PURCHASE = "onPurchase";
	private static final String METHOD_PURCHASE_FAILURE = "onPurchaseFailure";
	private static final String METHOD_REFRESH_FAILURE = "onRefreshFailure";
	private static final String METHOD_INIT = "onInit";
	private static final String METHOD_INIT_FAILURE = "onInitFailure";
	private static final String METHOD_CONSUME = "onConsume";
	private static final String METHOD_CONSUME_FAILURE = "onConsumeFailure";
	private static final String METHOD_REQUEST_FAILURE = "onRequestFailure";

	/**
	 * Affects only debugLog; the version line in init is written with Log.d directly, so it is
	 * logged even when this is false.
	 */
	private boolean enableDebugLog = true;

	private BillingClient m_billingClient;
	/**
	 * When null or empty, sendMessage calls the native methods instead of messaging a Unity
	 * object.
	 */
	private String 				unityObjectName;
	/**
	 * Product id to details for both in-app and subscription ids in one map; in the
	 * in-app-then-subscription chain the subscription details are stored last, so they replace an
	 * in-app entry with the same id.
	 */
	HashMap<String, ProductDetails>	m_ProductMap;
	/**
	 * Product id to the most recent Purchase seen in PURCHASED state; a purchase covering several
	 * products is stored once under each of its ids.
	 */
	HashMap<String, Purchase>	m_PurchaseMap;
	/**
	 * Null means UnityPlayer.currentActivity is used for the client and the buy flow; otherwise
	 * purchase casts it to Activity, so it must be one.
	 */
	Context m_UEmainActivity;
	
	/**
	 * Drops the message without a call if method or param is null; success notices pass an empty
	 * string, which passes these checks.
	 */
	private void sendMessage(String method, String param)
	{
        if (method == null)
        {
            return;
        }
        if (param == null)
        {
            return;
        }

        /* Unityオブジェクト名が無い場合はNative関数をJava側から呼び出す */
        if ((unityObjectName == null) || unityObjectName.isEmpty())
        {
            // Each case calls the native method of matching name with the same param; a name not
            // listed matches no case and nothing is sent.
            switch (method) {
                case METHOD_PURCHASE:
                    nativeonPurchase(param);
                    break;
                case METHOD_PURCHASE_FAILURE:
                    nativeonPurchaseFailure(param);
                    break;
                case METHOD_REFRESH_FAILURE:
                    nativeonRefreshFailure(param);
                    break;
                case METHOD_INIT:
                    nativeonInit(param);
                    break;
                case METHOD_INIT_FAILURE:
                    nativeonInitFailure(param);
                    break;
                case METHOD_CONSUME:
                    nativeonConsume(param);
                    break;
                case METHOD_CONSUME_FAILURE:
                    nativeonConsumeFailure(param);
                    break;
                case METHOD_REQUEST_FAILURE:
                    nativeonRequestFailure(param);
                    break;
            }
            return;
        }

        // Delivers the string param to the method of that name on the named Unity object.
        UnityPlayer.UnitySendMessage(unityObjectName, method, param);
	}

	/**
	 * Only stores the routing name; pass null or an empty string to route messages to the native
	 * methods. No billing client exists until init.
	 */
	public GalneniaBillingClient(String unityObjectName) {
		this.unityObjectName = unityObjectName;
	}

	private void debugLog(String message) {
		if (enableDebugLog)
			Log.d(TAG, message);
	}

	/**
	 * Expects init to have run, as both maps are cleared without a check; after this, init must be
	 * called again before any other method.
	 */
	public void dispose() {
		if (m_billingClient != null) {
			m_billingClient.endConnection();
			m_billingClient = null;
		}
		m_ProductMap.clear();
		m_ProductMap = null;
		m_PurchaseMap.clear();
		m_PurchaseMap = null;
		unityObjectName = null;
	}

	/**
	 * Only debugLog reads this flag.
	 */
	public void setDebugLoggingFlag(boolean flag) {
		enableDebugLog = flag;
	}

	/**
	 * Passes a null context, so the client and the buy flow use UnityPlayer.currentActivity.
	 */
	public void init(final String[] inappItems, final String[] subsItems) {
		// UE4用の処理を外部から指定しなくても良いようにする
		this.init(inappItems, subsItems, null);
	}

	/**
	 * Each call builds new maps and a new client. The result arrives asynchronously: onInitFailure
	 * carries the response code or disconnect text, and a successful path ends with onInit from
	 * refresh. Pending purchases are enabled for one-time products and prepaid plans.
	 */
	public void init(final String[] inappItems, final String[] subsItems, Context unrealContext) {
		Log.d(TAG, "init GalneniaBilling version: " + VERSION);

		m_ProductMap = new HashMap<String, ProductDetails>();
		m_PurchaseMap = new HashMap<String, Purchase>();

		m_UEmainActivity = unrealContext;

		/* インスタンス作成 */
		if(unrealContext == null){
			m_billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
					.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build())
					.setListener(this).build();
		}
		else{
			m_billingClient = BillingClient.newBuilder(unrealContext)
					.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build())
					.setListener(this).build();
		}


		/* サービス接続 */

		m_billingClient.startConnection(new BillingClientStateListener() {
			// Runs on the connection result; on OK the same product id arrays given to init are
			// passed to refresh.
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				debugLog("onBillingSetupFinished ResponseCode = " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					refresh(inappItems, subsItems);
				} else {
					sendMessage(METHOD_INIT_FAILURE, String.valueOf(billingResult.getResponseCode()));
				}
			}

			// Reported as an init failure with fixed text instead of a numeric code, and no
			// reconnect is attempted here.
			@Override
			public void onBillingServiceDisconnected() {
				debugLog("onBillingServiceDisconnected");
				sendMessage(METHOD_INIT_FAILURE, "onBillingServiceDisconnected");
			}
		});
	}

	/**
	 * Needs a connected client from init. Both maps are cleared first, so until the queries
	 * answer, purchase returns false and the getters return null. Example: in-app ids {"a","b"}
	 * with null subscription ids run one query; on OK the details are stored, onInit is sent and
	 * queryPurchases runs. A non-OK code at any step sends onInitFailure with that code and skips
	 * the remaining steps, including queryPurchases.
	 */
	public void refresh(final String[] inappItems, final String[] subsItems) {
		debugLog("refresh");
		m_ProductMap.clear();
		m_PurchaseMap.clear();

		if (inappItems != null && inappItems.length > 0) {
			debugLog("refresh querySkuDetails inapp item");

			// アイテムリストを作成
			List<QueryProductDetailsParams.Product> productList = new ArrayList<>(inappItems.length);
			for (String item : inappItems) {
				debugLog("refresh add inapp item = " + item);
				productList.add(
						QueryProductDetailsParams.Product.newBuilder()
								.setProductId(item)
								.setProductType(BillingClient.ProductType.INAPP)
								.build()
				);
			}

			//　アイテムを詳細情報を問い合わせ
			QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
					.setProductList(productList)
					.build();
			// The subscription query is issued only from inside this callback, so the two queries
			// never overlap and onInit is sent once, after both have answered.
			m_billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
				@Override
				public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
					// Only returned details are stored; a requested id with no details stays
					// absent from the map.
					List<ProductDetails> skuDetailsList = productDetailsResult.getProductDetailsList();
					debugLog("refresh onSkuDetailsResponse inapp item ResponseCode = " + billingResult.getResponseCode());
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						if (skuDetailsList != null) {
							for (ProductDetails skuDetails : skuDetailsList) {
								debugLog("refresh onSkuDetailsResponse inapp item m_SkuMap put " + skuDetails.getProductId());
								m_ProductMap.put(skuDetails.getProductId(), skuDetails);
							}
						}
						// A nested copy of the subscription-only branch below. It runs only after
						// the in-app response was OK.
						if (subsItems != null && subsItems.length > 0) {
							debugLog("refresh querySkuDetails subs item");

							// アイテムリストを作成
							List<QueryProductDetailsParams.Product> productList = new ArrayList<>(subsItems.length);
							for (String item : subsItems) {
								debugLog("refresh add subs item = " + item);
								productList.add(
										QueryProductDetailsParams.Product.newBuilder()
												.setProductId(item)
												.setProductType(BillingClient.ProductType.SUBS)
												.build()
								);
							}

							//　アイテムを詳細情報を問い合わせ
							QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
									.setProductList(productList)
									.build();
							m_billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
								@Override
								public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
									List<ProductDetails> skuDetailsList = productDetailsResult.getProductDetailsList();
									debugLog("refresh onSkuDetailsResponse subs item ResponseCode = " + billingResult.getResponseCode());
									if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
										if (skuDetailsList != null) {
											for (ProductDetails skuDetails : skuDetailsList) {
												debugLog("refresh onSkuDetailsResponse subs item m_SkuMap put " + skuDetails.getProductId());
												m_ProductMap.put(skuDetails.getProductId(), skuDetails);
											}
										}
										// onInit is sent before queryPurchases starts, so the
										// receiver gets it before any onPurchase for owned items,
										// because those arrive in later callbacks.
										sendMessage(METHOD_INIT, "");
										queryPurchases();
									} else {
										sendMessage(METHOD_INIT_FAILURE, String.valueOf(billingResult.getResponseCode()));
									}
								}
							});
						} else {
							sendMessage(METHOD_INIT, "");
							queryPurchases();
						}
					} else {
						sendMessage(METHOD_INIT_FAILURE, String.valueOf(billingResult.getResponseCode()));
					}
				}
			});
		} else if (subsItems != null && subsItems.length > 0) {
			debugLog("refresh querySkuDetails subs item");

			// アイテムリストを作成
			List<QueryProductDetailsParams.Product> productList = new ArrayList<>(subsItems.length);
			for (String item : subsItems) {
				debugLog("refresh add subs item = " + item);
				productList.add(
						QueryProductDetailsParams.Product.newBuilder()
								.setProductId(item)
								.setProductType(BillingClient.ProductType.SUBS)
								.build()
				);
			}

			//　アイテムを詳細情報を問い合わせ
			QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
					.setProductList(productList)
					.build();
			m_billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
				@Override
				public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
					List<ProductDetails> skuDetailsList = productDetailsResult.getProductDetailsList();
					debugLog("refresh onSkuDetailsResponse subs item ResponseCode = " + billingResult.getResponseCode());
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						if (skuDetailsList != null) {
							for (ProductDetails skuDetails : skuDetailsList) {
								debugLog("refresh onSkuDetailsResponse subs item m_SkuMap put " + skuDetails.getProductId());
								m_ProductMap.put(skuDetails.getProductId(), skuDetails);
							}
						}
						sendMessage(METHOD_INIT, "");
						queryPurchases();
					} else {
						sendMessage(METHOD_INIT_FAILURE, String.valueOf(billingResult.getResponseCode()));
					}
				}
			});
		} else {
			// With no ids of either kind, init is reported at once and only owned purchases are
			// queried.
			sendMessage(METHOD_INIT, "");
			queryPurchases();
		}
	}

	/**
	 * Returns true only when the flow launches with OK; the purchase outcome comes later through
	 * onPurchasesUpdated. Returns false when the maps are null, the id has no cached details or
	 * the launch code is not OK. Any productType other than the in-app type is handled as a
	 * subscription.
	 */
	public boolean purchase(String sku, String productType, String accountId) {
		debugLog("purchase sku = " + sku);
		BillingResult billingResult = null;
		if (m_ProductMap != null) {
			ProductDetails skuDetails = m_ProductMap.get(sku);
			if (skuDetails != null) {
				debugLog("purchase get skuDetails = " + skuDetails.getProductId());
				List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
				if(productType.equals(BillingClient.ProductType.INAPP)) {
					productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build());
				}
				else{
					// Always takes the first subscription offer; if the details list offers in the
					// order [base, trial], the token at index 0 is the one sent.
					String offerToken = skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
					debugLog("purchase offerToken = " + offerToken);
					productDetailsParamsList.add(
							BillingFlowParams.ProductDetailsParams.newBuilder()
									.setProductDetails(skuDetails)
									.setOfferToken(offerToken)
									.build()
					);
				}
				// The same accountId value is set as both the account and the profile identifier
				// for the flow.
				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
						.setProductDetailsParamsList(productDetailsParamsList)
						.setObfuscatedAccountId(accountId)
						.setObfuscatedProfileId(accountId)
						.build();

				// Launches from the same activity choice that init used to build the client.
				if(m_UEmainActivity == null)
					billingResult = m_billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
				else
					billingResult = m_billingClient.launchBillingFlow((Activity)m_UEmainActivity, billingFlowParams);
				debugLog("purchase ResponseCode = " + billingResult.getResponseCode());
				if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
					return true;
			}
		}
		return false;
	}

	/**
	 * On OK with a list, each PURCHASED purchase is stored and reported once per product id.
	 * Purchases in any other state, such as pending, are skipped with no message. Any other code,
	 * including a user cancel, sends onPurchaseFailure with that code; OK with a null list also
	 * sends onPurchaseFailure, carrying OK's code.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		debugLog("onPurchasesUpdated ResponseCode = " + billingResult.getResponseCode());
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {
				debugLog("onPurchasesUpdated purchase state = " + purchase.getPurchaseState());
				if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					// Example: a purchase with products ["x","y"] adds two map entries pointing to
					// the same Purchase and sends onPurchase "x", then onPurchase "y".
					for (int i = 0; i < purchase.getProducts().size(); i++) {
						debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getProducts());
						debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getOrderId());
						debugLog("onPurchasesUpdated send sku = " + purchase.getProducts().get(i));
						m_PurchaseMap.put(purchase.getProducts().get(i), purchase);
						sendMessage(METHOD_PURCHASE, purchase.getProducts().get(i));
					}
				}
			}
		} else {
			sendMessage(METHOD_PURCHASE_FAILURE, String.valueOf(billingResult.getResponseCode()));
		}
	}

	/**
	 * Starts two independent queries, in-app then subscriptions. Their callbacks may arrive in
	 * either order, and each reports its own failure, so two failed queries give two
	 * onPurchaseFailure messages. The map is not cleared here; refresh does that. Owned items are
	 * reported again on each call, even ones reported before.
	 */
	public void queryPurchases() {
		debugLog("queryPurchases");
		m_billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						debugLog("queryPurchases ResponseCode = " + billingResult.getResponseCode());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							if (purchases != null) {
								debugLog("queryPurchases purchases = " + purchases.size());
								for (Purchase purchase : purchases) {
									debugLog("onPurchasesUpdated purchase state = " + purchase.getPurchaseState());
									if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
										for (int i = 0; i < purchase.getProducts().size(); i++) {
											debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getProducts());
											debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getOrderId());
											debugLog("onPurchasesUpdated send sku = " + purchase.getProducts().get(i));
											m_PurchaseMap.put(purchase.getProducts().get(i), purchase);
											sendMessage(METHOD_PURCHASE, purchase.getProducts().get(i));
										}
									}
								}
							}
						} else {
							sendMessage(METHOD_PURCHASE_FAILURE, String.valueOf(billingResult.getResponseCode()));
						}
					}
				});
		// The same handling as the in-app query, for subscriptions.
		m_billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						debugLog("queryPurchases ResponseCode = " + billingResult.getResponseCode());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							if (purchases != null) {
								debugLog("queryPurchases purchases = " + purchases.size());
								for (Purchase purchase : purchases) {
									debugLog("onPurchasesUpdated purchase state = " + purchase.getPurchaseState());
									if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
										for (int i = 0; i < purchase.getProducts().size(); i++) {
											debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getProducts());
											debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getOrderId());
											debugLog("onPurchasesUpdated send sku = " + purchase.getProducts().get(i));
											m_PurchaseMap.put(purchase.getProducts().get(i), purchase);
											sendMessage(METHOD_PURCHASE, purchase.getProducts().get(i));
										}
									}
								}
							}
						} else {
							sendMessage(METHOD_PURCHASE_FAILURE, String.valueOf(billingResult.getResponseCode()));
						}
					}
				});
	}

	/**
	 * Both outcomes send the purchase token rather than the response code, so the receiver can
	 * match the token but cannot see why a consume failed. The entry in m_PurchaseMap is left in
	 * place.
	 */
	public void consume(Purchase purchase) {
		debugLog("consume getOrderId = " + purchase.getOrderId());
		debugLog("consume purchase state = " + purchase.getPurchaseState());
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		m_billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
							sendMessage(METHOD_CONSUME, purchaseToken);
						else
							sendMessage(METHOD_CONSUME_FAILURE, purchaseToken);
					}
				});
	}

	/**
	 * An already acknowledged purchase makes no request and sends no message; otherwise the result
	 * is handled in onAcknowledgePurchaseResponse.
	 */
	public void acknowledgePurchase(Purchase purchase) {
		debugLog("acknowledgePurchase getOrderId = " + purchase.getOrderId());
		debugLog("acknowledgePurchase purchase state = " + purchase.getPurchaseState());
		if(!purchase.isAcknowledged()) {
			AcknowledgePurchaseParams acknowledgePurchaseParams =
					AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
			m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
		}
	}

	/**
	 * Reports through the consume method names. On success the param is this fixed text rather
	 * than a token, and on failure it is the numeric code. A receiver can tell these from consume
	 * results only by that param.
	 */
	@Override
	public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
		debugLog("onAcknowledgePurchaseResponse ResponseCode = " + billingResult.getResponseCode());
		if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			sendMessage(METHOD_CONSUME, "onAcknowledgePurchaseResponse");
		}
		else{
			sendMessage(METHOD_CONSUME_FAILURE, String.valueOf(billingResult.getResponseCode()));
		}
	}

	/**
	 * Returns null when the id was never stored as PURCHASED or the maps are gone after dispose.
	 */
	public Purchase getPurchase(String sku) {
		Purchase purchase = null;
		debugLog("getPurchase sku = " + sku);
		if (m_PurchaseMap != null && m_PurchaseMap.containsKey(sku)) {
			debugLog("getPurchase found sku = " + sku);
			purchase = m_PurchaseMap.get(sku);
		}
		return purchase;
	}

	/**
	 * Returns null for ids that got no details, before refresh answers, or after dispose.
	 */
	public ProductDetails getSkuDetails(String sku) {
		ProductDetails productDetails = null;
		debugLog("SkuDetails sku = " + sku);
		if (m_ProductMap != null && m_ProductMap.containsKey(sku)) {
			debugLog("SkuDetails found sku = " + sku);
			productDetails = m_ProductMap.get(sku);
		}
		return productDetails;
	}

	// Unityオブジェクト名が無い場合の通知先
	public native void nativeonInit(String param);
	/**
	 * These receive exactly the param that UnitySendMessage would have carried, and they are
	 * called only when no Unity object name is set.
	 */
	public native void nativeonPurchase(String param);
	public native void nativeonInitFailure(String param);
	public native void nativeonPurchaseFailure(String param);
	public native void nativeonConsume(String param);
	public native void nativeonConsumeFailure(String param);
	public native void nativeonRefreshFailure(String param);
	public native void nativeonRequestFailure(String param);
}
