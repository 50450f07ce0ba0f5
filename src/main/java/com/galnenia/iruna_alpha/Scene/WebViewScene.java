/*
 * Runs a game scene that lays an Android WebView over the screen for shop and login pages, next to
 * five natively drawn buttons. init reads the stored install and account ids, lays out the buttons
 * from native UI data, then showWebView builds the WebView, overlay and spinner on the UI thread
 * and loads a URL picked by sceneType. The game loop calls update, which polls load progress to
 * dim or restore the buttons and show the spinner. After finishWeb sets the close state, update
 * tears the WebView down over three frames and then changes scene or starts a direct login. Links
 * tapped in the page pass through shouldOverrideUrlLoading, which sends custom schemes to intents
 * or the billing flow and can limit ordinary links to a session allow list. The webView field is
 * shared by the game thread and the UI thread, and the lock object guards it.
 */
package com.galnenia.iruna_alpha.Scene;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galnenia.billing.PurchaseResult;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.PlatformConfig;
import com.galnenia.iruna_alpha.R;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.graphics.DisplayUtil;
import com.galnenia.iruna_alpha.graphics.HitButton;
import com.galnenia.iruna_alpha.input.TouchInput;
import com.galnenia.iruna_alpha.session.SessionData;

import java.io.File;
import java.net.URLDecoder;

/**
 * The state field is static, so every instance, the static finishWeb and the inner classes read
 * and write the same value; instance points at the most recently constructed scene.
 */
public class WebViewScene extends BaseScene {
    // 待機状態
    private static final int STATE_IDLE = 0;
    // アクティブ状態
    private static final int STATE_ACTIVE = 1;
    // クローズ
    private static final int STATE_CLOSE = 2;
    /**
     * update sets this one frame after STATE_CLOSE, once hideWebView has been posted, and moves on
     * to STATE_CLOSE_ANIMATION_END on the next frame.
     */
    private static final int STATE_CLOSE_ANIMATION = 3;
    /**
     * On the frame that sees this state, update switches to the return scene or starts a direct
     * login.
     */
    private static final int STATE_CLOSE_ANIMATION_END = 4;
    /**
     * update and draw both return early for this state, and update replaces the scene with a
     * SceneChangeRequest.
     */
    private static final int STATE_CLOSE_TO_TOP = 5;
    /**
     * onTouch ignores every touch while the scene is in this state.
     */
    private static final int STATE_PROGRESS = 6;
    // プレミアムクレジット購入→処理中
    private static final int STATE_PREMIUM_CREDIT_START_PURCHASE = 7;
    // プレミアムクレジット購入→完了
    private static final int STATE_PREMIUM_CREDIT_END_PURCHASE = 8;
    // シーン開始
	private static final int STATE_SCENE_START = 9;



	/**
	 * Key for the native UI data that hit testing, drawing, part lookup and deletion all use.
	 */
	private static final String buttonDataPaths[] = { "/ui/web_button.dat", };
	/**
	 * Passed together with the decoded bitmap bytes when setupUi loads the button data.
	 */
	private static final String partsDataPaths[] = { "/ui/parts01.dat", };
	
	/**
	 * Names returned by NativeUImanager.hitTest; index i matches hitImageIds[i], the part "hit"+i
	 * in setupUi and the branch order in onTouch.
	 */
	private static final String hitNames[] = { "hit0", "hit1", "hit2", "hit3", "hit4" };    

	/**
	 * Index i gives the image for hitButtons[i]; the order must stay in step with hitNames.
	 */
	static final int hitImageIds[] = { 
		R.drawable.fix_02,	// もどる
		R.drawable.fix_03,	// 購入
		R.drawable.fix_04,	// ショップ
		R.drawable.fix_05,	// トップ
		R.drawable.fix_06,	// 前のページ
	};
	
	 // WebView用URLリスト
	private static String urls[] = new String[12];
	// 追加のクエリパラメータ
	private static String queryParams = "";
	// ストア名
	private static String storeName = "";
	// バージョン(versionCode)
	private static String versionName = "";
	
	/**
	 * Full-screen view that swallows touches behind the page. It is created once, starts hidden
	 * (GONE) and is hidden again by the purchase dialog's OK button.
	 */
	private View overlayView = null;
	private FrameLayout overlayLayout = null;
	
	/**
	 * Fills the URL table once per process. sceneType picks the entry loaded at start, and the
	 * buttons use 5 (purchase), 6 (shop) and 7 (top). The login entries end in "a=" so showWebView
	 * can append the account id directly.
	 */
	static
	{
		// Server type 1 selects the test host set; any other value selects the production set.
		if (PlatformConfig.getServerType() == 1)
		{
			// テストサーバ
			urls[0] = "http://test.game-shop.example/shop.php?act=login&l=shop&a=";
			urls[1] = "http://test.game-shop.example/shop.php?act=login&l=shop&a=";
			urls[2] = "http://test.game-shop.example/shop.php?act=login&l=shop&a=";
			urls[3] = "http://test.game-shop.example/shop.php?act=login&l=shop&a=";
			urls[5] = "http://test.game-shop.example/shop.php?act=addPoint";
			urls[6] = "http://test.game-shop.example/shop.php?act=shop";
			urls[7] = "http://test.game-shop.example/shop.php?act=index#top";
			urls[8] = "http://test.game-shop.example/shop.php?act=login&l=shop&a=";
			urls[9] = "http://test.game-shop.example/shop.php?act=login&a=";
			urls[10] = "http://test.game-shop.example/download";
			urls[11] = "http://test.game-shop.example/shop.php?act=login&l=shop&a=";
		}
		else
		{
			urls[0] = "https://game-shop.example/shop.php?act=login&l=shop&a=";
			urls[1] = "https://game-shop.example/shop.php?act=login&l=shop&a=";
			urls[2] = "https://game-shop.example/shop.php?act=login&l=shop&a=";
			urls[3] = "https://game-shop.example/shop.php?act=login&l=shop&a=";
			urls[5] = "https://game-shop.example/shop.php?act=addPoint";
			urls[6] = "https://game-shop.example/shop.php?act=shop";
			urls[7] = "https://game-shop.example/shop.php?act=index#top";
			urls[8] = "https://game-shop.example/shop.php?act=login&l=shop&a=";
			urls[9] = "https://game-shop.example/shop.php?act=login&a=";
			urls[10] = "https://game-shop.example/download";
			urls[11] = "https://game-shop.example/shop.php?act=login&l=shop&a=";
		}
	}
	


	// WebView表示領域
	private int buttonLeft;
	/**
	 * With buttonLeft, these four describe the WebView area rather than a button. setupUi reads
	 * them from the part "size_hit0", with the top already shifted by DisplayUtil.getOffsetY();
	 * the spinner is centred in the same rectangle.
	 */
	private int buttonTop;
	private int buttonWidth;
	private int buttonHeight;
	/**
	 * Filled with five buttons by setupUi. draw, release and setButtonAlpha loop over every slot,
	 * so setupUi must run before any of them.
	 */
	private HitButton hitButtons[];

	private LinearLayout container;
	private WebView webView;
	/**
	 * Read from preference "IID" in init, or empty if unset. It is appended to the login URL and
	 * the gmoney link.
	 */
	private String installId;
	/**
	 * Read from preference "AID" in init, or empty if unset. It follows the "a=" at the end of the
	 * login URLs.
	 */
	private String accountId;
	/**
	 * Guards webView and container between game-thread checks and UI-thread runnables, so a check
	 * and a use see the same reference.
	 */
	private final Object lock = new Object();
 
	/**
	 * Created by showPurchaseProgress and cancelled by onPurchaseResult.
	 */
	private ProgressDialog progressDialog = null;
	private AlertDialog.Builder purchaseDialog = null;

	/**
	 * Index into urls for the first page. Type 9 adds the store name and extra query, and types 3
	 * and 11 allow a direct login after closing.
	 */
	private int sceneType;
	/**
	 * Every spinner creation, show, hide and teardown step checks this flag first.
	 */
	private static boolean spinnerEnabled = true;
	/**
	 * The spinner views are static, so they outlive a single scene; hideWebView removes them from
	 * the root layout.
	 */
	private static ProgressBar spinner;
	private static LinearLayout spinnerLayout;
	private static LinearLayout spinnerWrapper;
	private static LinearLayout spinnerView;
	private static Bitmap spinnerBitmap;

	/**
	 * Stays -1 in the shown code, so setButtonAlpha(0) always dims the buttons.
	 */
	private int  loadState = -1;

	// デバッグ用（処理なし）
	private void dumpWebView(WebView webView) {
	}

	private static boolean isAllowedUrl(String url, String allowed) {
		// A null list entry never matches anything.
		if (allowed == null) {
			return false;
		}
		if (hasUrlPrefix(url, allowed)) {
			return true;
		}
		// Only the first "://" is used to strip the scheme.
		int schemeEnd = url.indexOf("://");
		return schemeEnd >= 0 && hasUrlPrefix(url.substring(schemeEnd + 3), allowed);
	}

	/**
	 * Prefix match that must end on a URL boundary. With prefix "h/p", the values "h/p", "h/p/x",
	 * "h/p?x" and "h/p#x" match but "h/pq" does not; an empty prefix matches every value.
	 */
	private static boolean hasUrlPrefix(String value, String prefix) {
		if (!value.startsWith(prefix)) {
			return false;
		}
		// A prefix ending in '/' already marks a boundary, so no character check is needed after
		// it.
		if (prefix.length() == 0 || value.length() == prefix.length() || prefix.endsWith("/")) {
			return true;
		}
		char next = value.charAt(prefix.length());
		return next == '/' || next == '?' || next == '#';
	}
	
	/**
	 * Posts the teardown to the UI thread, so it finishes after this call returns. update calls it
	 * when closing and release calls it again; on the second pass webView is null and that block
	 * is skipped.
	 */
	private void hideWebView()
	{
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try
				{
					// Frameworkのviewから削除する
					ISFramework.getRootLayout().removeView(container);

					// Setting webView to null inside the lock lets game-thread checks in
					// checkLoadProgress and onTouch see that the view is gone.
					synchronized (lock) {
						if (null != webView) {
							webView.stopLoading();
							webView.clearCache(true);
							webView.clearView();
							
							ISFramework.getActivity().unregisterForContextMenu(webView);

							webView.destroy();
							webView = null;
						}
					}

					// Progressバーを消す
					if (spinnerEnabled)
					{
						if (spinnerLayout != null)
						{
							ISFramework.getRootLayout().removeView(spinnerLayout);
						}
						
						if (spinnerWrapper != null)
						{
							ISFramework.getRootLayout().removeView(spinnerWrapper);
						}
						
						// Recycled only after both spinner layouts are off the root, since
						// spinnerView draws this bitmap as its background.
						if (spinnerBitmap != null)
						{
							spinnerBitmap.recycle();
						}
					}
				}
				catch (Exception exception)
				{
					ErrorLogger.report(exception);
					exception.printStackTrace();
				}
			}
		});

	}
	
	// 一定時間ごとにプログレスバーのステータスを確認する
	private void checkLoadProgress()
	{
		// webviewが開放されている場合は処理しない
		synchronized (lock) {
			// Early exit that avoids posting work once the view has been destroyed; the runnable
			// checks again because destruction can happen in between.
			if (null == webView)
			{
				return;
			}
		}
		
		ISFramework.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				synchronized (lock) {
					// While a page is below 100 percent, the buttons are dimmed and the spinner
					// shown. Otherwise, including when webView is gone, IDLE becomes ACTIVE, the
					// buttons go fully opaque and the spinner hides. This is the usual way from
					// IDLE back to ACTIVE after a page starts or loadUrl runs.
					if (null != webView && webView.getProgress() < 100)
					{
						setButtonAlpha(0);
						showSpinner();
					}
					else
					{
						if (state == STATE_IDLE)
						{
							state= STATE_ACTIVE;
						}
						setButtonAlpha(-1);
						hideSpinner();
					}
				}
			}
		});
	}


	/**
	 * Builds the views only when container or webView is missing, then adds the container and a
	 * new spinner to the root layout. All of this runs on the UI thread, and any exception is
	 * reported instead of being thrown.
	 */
	private void showWebView()
	{
		ISFramework.getActivity().runOnUiThread(new Runnable() {
	        public void run() {
				try
				{		
					synchronized (lock) {
						if (null == container || null == webView) {
							// ARGB colour with alpha 0x80, about half transparent. The touch
							// listener returns true, so touches on the overlay never reach views
							// beneath it.
							if (null == overlayView) {
								overlayView = new View(ISFramework.getActivity());
								overlayView.setBackgroundColor(0x80010101);
								overlayView.setOnTouchListener(new View.OnTouchListener() {
									
									public boolean onTouch(View v, MotionEvent event) {
										return true;
									}
								});
								overlayView.setVisibility(View.GONE);
								ISFramework.getRootLayout().addView(overlayView, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.FILL_PARENT));
							}

							container = new LinearLayout(ISFramework.getActivity());
							container.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));

							webView = new WebView(ISFramework.getActivity());
							webView.setWebViewClient(new WebViewClient() {
								public void onPageFinished(WebView view, String url) {
								}

								public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
								}

								public void onPageStarted(WebView view,
								String url, Bitmap favicon) {
									// Every new page sets IDLE, which locks the buttons until
									// checkLoadProgress sees the load complete.
									state = STATE_IDLE;
								}
	
								// Always returns true, so the WebView never navigates by itself;
								// ordinary links are loaded explicitly with view.loadUrl after the
								// checks below.
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									try {
										// A missing mail app is ignored, and reload keeps the
										// current page in place of the mailto link.
										if (url.startsWith("mailto:")) {
											Uri uri = Uri.parse(url);
											Intent emailIntent = new Intent(
														Intent.ACTION_SENDTO, uri);
											try {
												ISFramework.getActivity()
														.startActivity(emailIntent);
											} catch (ActivityNotFoundException ex) {
											}
											view.reload();
										} else if (url.startsWith("asobimobrowser://")) {
											String decodedUrl = url.substring("asobimobrowser://".length());
											decodedUrl = URLDecoder.decode(decodedUrl, "utf-8");
											decodedUrl = URLDecoder.decode(decodedUrl, "utf-8");
											Uri uri = Uri.parse(decodedUrl);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											try {
												ISFramework.getActivity().startActivity(intent);
											} catch (ActivityNotFoundException ex) {
											}
											System.exit(0);
										} else if (url.startsWith("http://twitter")) {
											Uri uri = Uri.parse(url);
	
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											try {
												ISFramework.getActivity().startActivity(intent);
											} catch (ActivityNotFoundException ex) {
											}
										} else if (url.startsWith("gmoney:")) {
											// Everything after "gmoney:" is treated as the item id
											// and is put, together with the account and install
											// ids, into a login URL that opens externally.
											String itemId = url.substring("gmoney:".length());
											String query = "https://"
												+ "game-shop.example"
												+ "/shop.php?act=login&l=gmoney&item_id="
												+ itemId
												+ "&a="
												+ accountId
												+ "&s="
												+ installId;
											
											Uri uri = Uri.parse(query);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											try {
												ISFramework.getActivity().startActivity(intent);
											} catch (ActivityNotFoundException ex) {
											}
										} else if (url.startsWith("asobimopayment:")) {
											String strings[] = url.split(":");
											if (strings.length == 3) {
												// asobimoからのサブスクリプション・買い切りの起動
												String productId  = strings[1].replace("//", "");
												if ("onetime_payment".equals(strings[2])) {
													((ISFramework)ISFramework.getActivity()).purchase(productId, "inapp");
												} else if ("subscription_payment".equals(strings[2])) {
													// For billing types 1 and 5 the product id is kept
													// in pendingItemId for the subscription flow to
													// read; any other type buys it directly as "subs".
													if (PlatformConfig.getBillingType() == 1 || PlatformConfig.getBillingType() == 5) {
														// サブスクリプションの場合、商品IDを保存し、開始
														pendingItemId = productId;
														((ISFramework)ISFramework.getActivity()).startSubscription();
													} else {
														((ISFramework)ISFramework.getActivity()).purchase(productId, "subs");
													}

												}
											}
										} else if (url.startsWith("subscriptioncancel:")) {
											// URLスキーム "subscriptioncancel:"を受け取ったら、Google Play のマイダウンロードページを起動する
											Intent intent = new Intent("com.google.android.finsky.VIEW_MY_DOWNLOADS");
											// Targets the store app's downloads screen by class
											// name; if no such activity exists, the exception is
											// caught and nothing happens.
											intent.setClassName(
												"com.android.vending",
												"com.android.vending.AssetBrowserActivity");
											try {
												ISFramework.getActivity().startActivity(intent);
											} catch (ActivityNotFoundException ex) {
											}
										} else {
											// 許可リストにあるURLのみ開く
											if (PlatformConfig.getBillingType() == 5 && SessionData.allowedUrls != null) {
												boolean allowed = false;
												if (PlatformConfig.getServerType() == 1) {
													Log.i("DEBUG", "URL: " + url);
												}
												for (int i = 0; i < SessionData.allowedUrls.size(); i++) {
													if (isAllowedUrl(url, SessionData.allowedUrls.get(i))) {
														if (PlatformConfig.getServerType() == 1) {
															Log.i("DEBUG", "URL OK! " + i);
														}
														allowed = true;
														break;
													}
												}
												if (allowed == false) {
													ISFramework.showMessage("คุณไม่ได้ไปที่ลิงค์นี้");
													// A blocked link shows a message and returns true
													// without loading, so the current page stays.
													return true;
												}

											}
											
											view.loadUrl(url);
										}
									} catch (Exception ex) {
										ErrorLogger.report(ex, "UrlLoading");
										view.loadUrl(url);
									}
	
									return true;
								}
							});

							// The stored world is kept only in the range 1 to 3; 0 (unset) or 4
							// both become 1.
							int world = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE).getInt("WORLD_NUMBER", 0);
							if (world < 1 || world > 3) {
								world = 1;
							}
							webView.setWebChromeClient(new WebChromeChooserClient());

							container.addView(webView);
	
							// JavaScript is needed for pages that call the "iruna" interface added
							// below.
							webView.getSettings().setJavaScriptEnabled(true);
							String url;
	
							// URL読込
							if (sceneType == 9) {
								// Example with accountId "A" and installId "I": urls[9] +
								// "A&s=I&d=" + storeName + "&world=1&version=" + versionName + "&"
								// + queryParams.
								url = urls[sceneType] + accountId + "&s=" + installId + "&d=" + storeName + "&world=" + world + "&version=" + versionName + "&" + queryParams;
								webView.loadUrl(url);
							} else {
								// Other scene types send a fixed platform and store pair in place
								// of storeName and skip queryParams.
								url = urls[sceneType] + accountId + "&s=" + installId + "&p=android&d=googleplay&world=" + world + "&version=" + versionName;
								webView.loadUrl(url);
							}

							// Places the WebView over the rectangle read in setupUi by using
							// margins inside the full-screen container.
							LinearLayout.LayoutParams params = 
								new LinearLayout.LayoutParams( buttonWidth, buttonHeight);
							params.leftMargin = buttonLeft;
							params.topMargin = buttonTop;
							webView.setLayoutParams(params);
							webView.requestFocus();
							webView.requestFocus();
							// Pages can call iruna.startGame(), which runs finishWeb and closes
							// the scene on the next update.
							JavaScriptObject javascript = new JavaScriptObject();
							webView.addJavascriptInterface(javascript, "iruna");

						}
					}
					
					ISFramework.getRootLayout().addView(
						container);

					if (spinnerEnabled)
					{
						spinnerBitmap = BitmapFactory.decodeResource(ISFramework.getRootLayout().getResources(), R.drawable.box);
	
						// 一番下のWebViewロード中を表す背景
						spinnerView = new LinearLayout(ISFramework.getRootLayout().getContext());
						// Scales 64 pixels per 480 pixels of screen height; a 960-pixel-high
						// screen gives 128.
						int size = (int)(DisplayUtil.getHeight() / 480.0F * 64.0F);
						LinearLayout.LayoutParams params = 
							new LinearLayout.LayoutParams( size, size);
						
						// Centres the box in the WebView area. Example: buttonLeft 100,
						// buttonWidth 600 and size 128 give 100 + 300 - 64 = 336.
						params.leftMargin = buttonLeft + buttonWidth / 2 - size / 2;
						params.topMargin = buttonTop + buttonHeight / 2 - size / 2;
						spinnerView.setLayoutParams(params);
						spinnerView.setBackgroundDrawable(new BitmapDrawable(spinnerBitmap));
	
						// 背景を囲むレイアウト
						spinnerLayout = new LinearLayout(ISFramework.getRootLayout().getContext());
						spinnerLayout.setOrientation(LinearLayout.HORIZONTAL);
						spinnerLayout.addView(spinnerView);
	
						// いわゆるクルクル
						spinner = new ProgressBar(ISFramework.getRootLayout().getContext(), null, android.R.attr.progressBarStyle);
						// The spinner reuses the same params, so it sits exactly on the background
						// box.
						spinner.setLayoutParams(params);
						spinner.bringToFront();
						spinner.setVisibility(View.VISIBLE);

						spinnerWrapper = new LinearLayout(ISFramework.getRootLayout().getContext());
						spinnerWrapper.addView(spinner);
	
						// クルクルはWrapperに入れて、Viewに追加する
						ISFramework.getRootLayout().addView(
							spinnerWrapper);
	
						
						ISFramework.getRootLayout().addView(
							spinnerLayout);
						// spinnerLayout was added after spinnerWrapper, so this brings the spinner
						// back above its box.
						ISFramework.getRootLayout().bringChildToFront(spinnerWrapper);
					}

				}
				catch (Exception exception)
				{
					ErrorLogger.report(exception);
					exception.printStackTrace();
				}
	        }
		});
	}

	/**
	 * Posts to the UI thread. If showWebView has not yet created the views, the resulting
	 * exception is caught and reported.
	 */
	private void showSpinner()
	{
		if (spinnerEnabled)
		{
			ISFramework.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try
					{
						spinnerLayout.setVisibility(View.VISIBLE);
						spinnerWrapper.setVisibility(View.VISIBLE);
					}
					catch (Exception exception)
					{
						ErrorLogger.report(exception);
						exception.printStackTrace();
					}
				}
			});
		}
	}	
	
	/**
	 * Uses INVISIBLE rather than GONE, so the views keep their layout space while hidden.
	 */
	private void hideSpinner()
	{
		if (spinnerEnabled)
		{
			ISFramework.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try
					{
						spinnerLayout.setVisibility(View.INVISIBLE);
						spinnerWrapper.setVisibility(View.INVISIBLE);
					}
					catch (Exception exception)
					{
						ErrorLogger.report(exception);
						exception.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Resets the shared static state to IDLE and registers this scene as instance. versionName
	 * becomes the package versionCode, or stays "9.9.9" if the lookup throws. A store type other
	 * than 0, 1, 2 or 5 leaves storeName at its previous static value.
	 */
	public WebViewScene(int type) {
		super();
		state = STATE_IDLE;
		sceneType = type;
		this.hitButtons = new HitButton[5];
		instance = this;
		versionName = "9.9.9";
		PackageManager pm = ISFramework.getActivity().getPackageManager();
		try {
			versionName = String.valueOf(pm.getPackageInfo(ISFramework.getActivity().getPackageName(), 0).versionCode);
		} catch(Exception exception) {}
		Log.i("DEBUG", "version " + versionName);
		if (PlatformConfig.getStoreType() == 1) {
			storeName = "googleplay";
		} else if (PlatformConfig.getStoreType() == 2) {
			storeName = "amazon";
		} else if (PlatformConfig.getStoreType() == 0) {
			storeName = "galnenia";
		} else if (PlatformConfig.getStoreType() == 5) {
			storeName = "qme";
		}
	}

	/**
	 * Also stores extraQuery in the static queryParams, which only the sceneType 9 URL appends.
	 */
	public WebViewScene(int type,String extraQuery) {
		super();
		state = STATE_IDLE;
		sceneType = type;
		this.hitButtons = new HitButton[5];
		queryParams = extraQuery;
		instance = this;
		versionName = "9.9.9";
		PackageManager pm = ISFramework.getActivity().getPackageManager();
		try {
			versionName = String.valueOf(pm.getPackageInfo(ISFramework.getActivity().getPackageName(), 0).versionCode);
		} catch(Exception exception) {}
		Log.i("DEBUG", "version " + versionName);
		if (PlatformConfig.getStoreType() == 1) {
			storeName = "googlePlay";
		} else if (PlatformConfig.getStoreType() == 2) {
			storeName = "amazon";
		} else if (PlatformConfig.getStoreType() == 0) {
			storeName = "galnenia";
		} else if (PlatformConfig.getStoreType() == 5) {
			storeName = "qme";
		}
	}

	/**
	 * The ids must be read before showWebView because the URL uses them, and setupUi must run
	 * before setButtonAlpha because that fills hitButtons. STATE_SCENE_START blocks touches until
	 * update sees that the activity's web scene is no longer busy.
	 */
	@Override
	public void init() {
		SharedPreferences preferences = 
			ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
		
		installId = preferences.getString("IID", "");
		accountId = preferences.getString("AID", "");
		
		setupUi();
		
		setButtonAlpha(0);
		state = STATE_SCENE_START;
		((ISFramework)ISFramework.getActivity()).startWebScene();
		showWebView();
	}
	
	/**
	 * 0 dims the buttons unless loadState is 0, 1 dims them unconditionally, and any other value
	 * (the code passes -1) makes them fully opaque.
	 */
	public void setButtonAlpha(int flag)
	{
		if (flag == 0) {
			if (this.loadState != 0) {
				for (int i = 0; i < hitButtons.length; i++)
				{
					hitButtons[i].setAlpha(0x80);
				}
			}
		} else if (flag == 1) {
			for (int i = 0; i < hitButtons.length; i++)
			{
				hitButtons[i].setAlpha(0x80);
			}
		} else {
			for (int i = 0; i < hitButtons.length; i++)
			{
				hitButtons[i].setAlpha(0xFF);
			}
		}
	}

	/**
	 * Touches go to TouchInput first, then are ignored in the busy states. Only DOWN taps are
	 * handled, and the button action runs on the UI thread after it re-checks ACTIVE and a fully
	 * loaded page.
	 */
	@Override
	public void onTouch(MotionEvent event) {
		TouchInput.onTouch(event);
		
		if (state == STATE_PROGRESS || state == STATE_PREMIUM_CREDIT_START_PURCHASE || state == STATE_SCENE_START) {
			return;
		}
		
		NativeUImanager.hitTest(buttonDataPaths[0]);
		String btnName = NativeUImanager.hitResult[0];
		String tapType = NativeUImanager.hitResult[1];
		
		if (tapType.equals("DOWN")) {
	        synchronized (lock) {
				if (null == webView) {
					return;
				}
			}
	        ISFramework.getActivity().runOnUiThread(new Runnable() {
	        	public void run() {
					synchronized (lock) {
						if (state == STATE_ACTIVE) {
							// The null test lets the back button close the scene even if the
							// WebView was destroyed after the game-thread check.
							if (null == webView || webView.getProgress() >= 100) {
								if (btnName.equals(hitNames[0])) {
									// 戻る
									finishWeb();
									ISFramework.playSound(0);
									setButtonAlpha(1);
								} else if (btnName.equals(hitNames[1])) {
									// 購入
									ISFramework.playSound(0);
									// loadUrl sets IDLE, so the buttons lock until the new page
									// finishes loading.
									loadUrl(urls[5]);
								} else if (btnName.equals(hitNames[2])) {
									// ショップ
									ISFramework.playSound(0);
									loadUrl(urls[6]);
								} else if (btnName.equals(hitNames[3])) {
									// トップ
									ISFramework.playSound(0);
									loadUrl(urls[7]);
								} else if (btnName.equals(hitNames[4])) {
									// 前のページ
									ISFramework.playSound(0);
									synchronized(lock) {
										if (null != webView)
										{
											if (PlatformConfig.getServerType() == 1) {
												dumpWebView(webView);
											}
											webView.goBack();
										}
									}
								}
							}	
						}
					}
				}
	        });
		}
	}
	
	/**
	 * Consumes back on key down so the system does not act on it; onKeyUp performs the action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}

		return false;
	}

	@Override
	public void update() {
		// Returns before checkLoadProgress, so this state never changes again and the scene
		// request takes over.
		if (state == STATE_CLOSE_TO_TOP) {
			SceneManager.getInstance().setScene(new SceneChangeRequest());
			return;
		}
		
		// Waits frame by frame for the activity's web scene to finish; only then does progress
		// polling start.
		if (state == STATE_SCENE_START) {
			if (((ISFramework)ISFramework.getActivity()).isWebSceneBusy()) {
				return;
			}
			state = STATE_IDLE;
			checkLoadProgress();
		} else {
			checkLoadProgress();
		}
		
		// The close steps run on three successive frames: teardown and the session notice, one
		// idle frame, then the scene change.
		if (state == STATE_CLOSE) {
			hideWebView();
			SessionData.getInstance().onWebClosed();
			state = STATE_CLOSE_ANIMATION;
		} else if (state == STATE_CLOSE_ANIMATION) {
			state = STATE_CLOSE_ANIMATION_END;
		} else if (state == STATE_CLOSE_ANIMATION_END) {
			state = STATE_ACTIVE;
			
			// Direct login is tried only for scene types 3 and 11 with both login flags set; if
			// the stored data is incomplete, the scene goes back to the return scene.
			if ((sceneType == 3)
					&& (GameConfig.directLogin == 1)
					&& (GameConfig.directLoginReady == 1)) {
				boolean ret = loginPrevious();
				
				if (!ret) {
					SceneManager.getInstance().changeScene(SceneManager.getInstance()
							.getReturnScene());
				}
			} else if ((sceneType == 11)
					&& (GameConfig.directLogin == 1)
					&& (GameConfig.directLoginReady == 1)) {
				boolean ret = loginSelectServer();
				if (!ret) {
					SceneManager.getInstance().changeScene(SceneManager.getInstance()
							.getReturnScene());
				}
			} else {
				SceneManager.getInstance().changeScene(SceneManager.getInstance()
						.getReturnScene());
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back steps through page history and closes the scene only when there is no earlier page.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			synchronized(lock) {
				if (null != webView)
				{
					if (webView.canGoBack() == false) {
						finishWeb();
					} else {
						if (PlatformConfig.getServerType() == 1) {
							dumpWebView(webView);
						}
						webView.goBack();
					}
				}
			}
			return true;
		}
		
		return false;
	}

	@Override
	public void draw() {
		// The draw surface is prepared and reset even on the frame where nothing else is drawn.
		DisplayUtil.prepareDraw();
		DisplayUtil.resetDraw();

		if (state == WebViewScene.STATE_CLOSE_TO_TOP) {
			return;
		}
		NativeUImanager.drawSsaOne(buttonDataPaths[0]);
		for (int i = 0; i < hitButtons.length; i++)
		{
			HitButton btn = hitButtons[i];
			btn.draw();
		}		
	}

	/**
	 * hideWebView is posted to the UI thread, while the native UI data, the buttons and the temp
	 * file are released at once.
	 */
	@Override
	public void release() {
		hideWebView();
		deleteSsa();
		
		for (int i = 0; i < hitButtons.length; i++)
		{
			hitButtons[i].release();
		}
		File file = new File(PlatformConfig.tempFilePath);
		if(file.exists()){
			file.delete();	
		}
	}
	
	public void deleteSsa()
	{
		NativeUImanager.deleteSsaFile(buttonDataPaths[0]);
	}

	/**
	 * Logs in with the world, server and avatar saved from the last session. Returns false,
	 * changing nothing, when data is missing: with world select the world must be nonzero, and the
	 * server and avatar must never be -1. Example: world 2, server 0 and avatar 5 start a
	 * LoginRequest and return true.
	 */
	private boolean loginPrevious() {
		boolean ret = false;

		SharedPreferences preferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA",
				Context.MODE_PRIVATE);
		int worldId = preferences.getInt("PREV_LOGIN_WORLD", 0);
		int serverId = preferences.getInt("PREV_LOGIN_SERVER", -1);
		int avatarId = preferences.getInt("PREV_LOGIN_AVATAR_UUID", -1);

        SceneManager sceneManager = null;
        LoginRequest loginRequest = null;

		if (GameConfig.worldSelect == 1) {
			if ((worldId == 0) || (serverId == -1)
					|| (avatarId == -1)) {
			} else {
			    sceneManager = SceneManager.getInstance();
			    loginRequest = new LoginRequest(worldId, serverId, avatarId);
				sceneManager.changeScene(loginRequest);

				ret = true;
			}

		} else {
			if ((serverId == -1) || (avatarId == -1)) {
			} else {
			    sceneManager = SceneManager.getInstance();
			    loginRequest = new LoginRequest(worldId, serverId, avatarId);
				sceneManager.changeScene(loginRequest);

				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Same pattern, using the chosen world and server: the world must be nonzero only when world
	 * select is on, and the three-argument LoginRequest is used only in that case.
	 */
	private boolean loginSelectServer() {
		boolean ret = false;

		SharedPreferences preferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA",
				Context.MODE_PRIVATE);
		int worldId = preferences.getInt("WORLD_NUMBER", 0);
		int selectServerId = preferences.getInt("SELECT_SERVER", -1);
    	SceneManager sceneManager = null;
        LoginRequest loginRequest = null;

		if (GameConfig.worldSelect == 1) {
			if ((worldId == 0) || (selectServerId == -1)) {
			} else {
		    	sceneManager = SceneManager.getInstance();
				loginRequest = new LoginRequest(worldId, selectServerId, true);
				sceneManager.changeScene(loginRequest);

				ret = true;
			}

		} else {
			if (selectServerId == -1) {
			} else {
		    	sceneManager = SceneManager.getInstance();
				loginRequest = new LoginRequest(worldId, selectServerId);
				sceneManager.changeScene(loginRequest);

				ret = true;
			}
		}

		return ret;
	}

	private static WebViewScene instance;

	public static WebViewScene getInstance() {
		return instance;
	}
	
	/**
	 * Returns entries as the static block set them, including the test or production host.
	 */
	public static String urlAt(int index) {
		return urls[index];
	}
	
	/**
	 * Only sets state; the teardown happens on the next update, so the buttons, the back key and
	 * page script can all call it from any thread.
	 */
	public static void finishWeb() {
		state = STATE_CLOSE;
	}
	
	
	public class JavaScriptObject {
		public JavaScriptObject() {
		}

		public void startGame() {
			finishWeb();
		}
	}	
	
	/**
	 * The older openFileChooser overloads all lead into the single-argument form, which stores the
	 * callback and opens an image chooser with request code 3.
	 */
	public class WebChromeChooserClient extends WebChromeClient
	{
		public void openFileChooser(ValueCallback<Uri> uploadFile) {
			fileCallback = uploadFile;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// The request code is stored on the framework as well as passed to
			// startActivityForResult.
			ISFramework.activityRequestCode = 3;
			try {
				ISFramework.getActivity().startActivityForResult(
						Intent.createChooser(intent, "Image Browser"), 3);
			} catch (ActivityNotFoundException ex) {
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}

		// Android 5以降はこちらが呼ばれるので、選ばれた1件を配列にして返す
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			openFileChooser(new ValueCallback<Uri>() {
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			});
			// Returning true tells the WebView that filePathCallback will be answered.
			return true;
		}
	}


	/**
	 * Holds only the most recent chooser callback and is shared through getFileCallback and
	 * setFileCallback.
	 */
	private static ValueCallback<Uri> fileCallback = null;

	public static void setFileCallback(ValueCallback<Uri> uploadFile) {
		fileCallback = uploadFile;
	}

	public static ValueCallback<Uri> getFileCallback() {
		return fileCallback;
	}

	private static int state;

	/**
	 * Set before startSubscription so the subscription flow can read the product through
	 * getPendingItemId.
	 */
	private static String pendingItemId = "";

	/**
	 * Closes the progress dialog, then moves out of STATE_PREMIUM_CREDIT_START_PURCHASE so the
	 * dialog's OK button can return the scene to ACTIVE.
	 */
	public void onPurchaseResult(PurchaseResult result)
	{
		progressDialog.cancel();
		state = STATE_PREMIUM_CREDIT_END_PURCHASE;

		showPurchaseResult(result);
	}
		
	/**
	 * Every result uses the same title; a result not listed keeps the empty message. The dialog
	 * cannot be dismissed except with OK, which sets ACTIVE and hides the overlay.
	 */
	private void showPurchaseResult(PurchaseResult result) {
		String title = "";
		String message = "";

		switch (result) {
		case SUCCESS:
			title = "購入処理";
			message = "購入しました";
			break;

		case ERROR_PURCHASE_NOT_LOGIN:
			// 未ログイン(Amazonにログインできていない)
			title = "購入処理";
			message = "Amazonアカウントにログインしていないため、購入出来ません。";
			break;
			
		case ERROR_PURCHASE_NOT_GALNENIA_LOGIN:
			// 未ログイン
			title = "購入処理";
			message = "ログインしていないため、購入出来ません。";
			break;

		case ERROR_PURCHASE_CANSELLED:
			// キャンセル
			title = "購入処理";
			message = "キャンセルされました。";
			break;
		case ERROR_PURCHASE_INVALID_PRODUCT:
			// 商品ID不正
			title = "購入処理";
			message = "リクエストされた商品はありません。";
			break;
		case ERROR_PURCHASE_ALREADY_ENTITLED:
			// 購入済み
			title = "購入処理";
			message = "既に購入済みです。";
			break;
		case ERROR_PURCHASE_NETWORK:
			// ネットワークエラー
			title = "購入処理";
			message = "ネットワークエラーが発生しました。";
			break;

		case ERROR_PURCHASE_INVALID_RECEIPT:
			// 購入情報不正
			title = "購入処理";
			message = "購入情報が不正です。";
			break;

		case ERROR_PURCHASE_UNKNOWN:
			// 購入失敗 
			title = "購入処理";
			message = "購入に失敗しました。";
			break;

		default:
			title = "購入処理";
			break;
		}

		
		purchaseDialog = new AlertDialog.Builder(ISFramework.getActivity());
		purchaseDialog.setCancelable(false);
		purchaseDialog.setTitle(title);
		purchaseDialog.setMessage(message);
		purchaseDialog.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(
					DialogInterface dialog,
					int which) {
					state = STATE_ACTIVE;
					
					overlayView.setVisibility(View.GONE);
				}						
			});
					
		
		purchaseDialog.show();
	}
	
	/**
	 * Does nothing if a progress dialog is already showing; otherwise it shows one that cannot be
	 * cancelled and sets a state that blocks touches until onPurchaseResult.
	 */
	public void showPurchaseProgress() {
		
		// すでにダイアログが表示中の場合にはなにもしない
		if (progressDialog != null && progressDialog.isShowing())
		{
			return;
		}
		
		progressDialog = new ProgressDialog(ISFramework.getActivity());
		progressDialog.setTitle("購入処理中");
		progressDialog.setMessage("通信中");
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		state = STATE_PREMIUM_CREDIT_START_PURCHASE;
	}
	
	/**
	 * The state and button dimming change at once on the caller's thread, while the load itself is
	 * posted and skipped if the WebView is gone.
	 */
	public void loadUrl(final String url)
	{
		state = STATE_IDLE;
		setButtonAlpha(0);

		ISFramework.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				synchronized (lock) {
					if (null != webView)
					{
						webView.loadUrl(url);
					}
				}
			}
		});		
	}

	public static String getPendingItemId()
	{
		return pendingItemId;
	}

	@Override
	public void setupUi() {

		// Deletes any earlier copy of the native data before loading it again under the same key.
		deleteSsa();
		byte[] wbData = NativeUImanager.readResource(R.raw.web_button_left);
		byte[] bitmap = NativeUImanager.readResource(R.drawable.parts01);
		
		// The data is loaded only when both resources are non-empty.
		if(wbData.length == 0 || bitmap.length == 0){

		}
		else{
			NativeUImanager.loadSSaFromByteB(buttonDataPaths[0], partsDataPaths[0], wbData, bitmap,
					2.0f);
		}
		// The part data is used as left, top, right, bottom. Example: {40, 10, 640, 410} with
		// offset 20 gives top 30, width 600 and height 400.
		int[] infos = NativeUImanager.getPartsPosition(
			buttonDataPaths[0], "size_hit0");
		infos[1] += DisplayUtil.getOffsetY();
		infos[3] += DisplayUtil.getOffsetY();
		this.buttonLeft = infos[0];
		this.buttonTop = infos[1];
		this.buttonWidth = infos[2] - infos[0];
		this.buttonHeight = infos[3] - infos[1];
		
		for (int i = 0; i < 5; i++) {
			infos = NativeUImanager.getPartsPosition(
				buttonDataPaths[0], "hit" + i);
			
			this.hitButtons[i] = new HitButton();
			this.hitButtons[i].setImage(
				hitImageIds[i], true);
			// Each button is a square with side equal to the hit height, centred horizontally: a
			// hit area 120 wide and 80 high puts x at left + 20.
			int w = infos[2] - infos[0];
			int h = infos[3] - infos[1];
			this.hitButtons[i].setPosition(
				infos[0] + (w - h) / 2, 
				infos[1]);
			this.hitButtons[i].setSize(
				infos[3] - infos[1],
				infos[3] - infos[1]);
		}
		
	}
	
}
