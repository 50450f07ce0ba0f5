/*
 * Wraps one Android WebView for a Unity app and reports page events back to Unity. Unity-side code
 * calls create first, then setRect, setVisibility and the load and navigation methods. Each of
 * these posts its work to the activity's UI thread, so a call returns before its change is
 * applied. Page events go back through sendMessage to the Unity object named in create, using
 * fixed callback names. Each instance keeps a loading flag that blocks touch and scrolling, plus a
 * list of URL schemes whose navigations are cancelled and reported to Unity; a static counter
 * tracks how many instances are visible.
 */
package com.galnenia.webView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Webビューコントロールクラス
 */
public class AndroidWebView {

	/**
	 * Method names passed to UnitySendMessage; they must match receiver methods on the Unity
	 * object named in create.
	 */
	private static final String	ON_LOG           = "OnLog";
	private static final String	ON_PAGE_FINISHED = "OnPageFinished";
	private static final String	ON_PAGE_STARTED  = "OnPageStarted";
	private static final String	ON_RECEIVED_ERROR = "OnReceivedError";
	private static final String ON_SHOULD_OVERRIDE_LOADING = "OnShouldOverrideLoading";

	/** コールバック送信先のオブジェクト名 */
	private String objectName = "";

	/** Web View */
	private WebView webView = null;

	/** 読み込みをキャンセルしてUnityへ通知するスキームのリスト */
	private ArrayList<String> cancelSchemaList = new ArrayList<String>();

	/** ページのロード中か */
	private boolean isPageLoading = false;

	/**
	 * isVisible is per instance, while visibleCount is shared by all instances and changes only
	 * through setVisibleFlag.
	 */
	private boolean isVisible = false;
	private static int visibleCount = 0;

	/**
	 * True when at least one instance currently has its visible flag set.
	 */
	public static boolean isAnyVisible() {
		return 0 < visibleCount;
	}

	/**
	 * The count moves only when the flag actually flips, so show, show, hide gives counts 1, 1, 0
	 * rather than 2, 1; the clamp keeps it from going below zero.
	 */
	private void setVisibleFlag(boolean flag) {
		if (this.isVisible != flag) {
			this.isVisible = flag;
			visibleCount += this.isVisible ? 1 : -1;
			if (visibleCount < 0) {
				visibleCount = 0;
			}
		}
	}

	/**
	 * Unityに受け取ってもらう関数の呼び出し
	 *
	 * @param function
	 *            関数名
	 * @param parameter
	 *            パラメータ
	 */
	private void sendMessage(String function, String parameter) {

		// A callback with a null URL or name sends nothing to Unity.
		if (null == function || null == parameter) {
			return;
		}

		UnityPlayer.UnitySendMessage(this.objectName, function, parameter);
	}

	/**
	 * 初期化
	 *
	 * @param objectName
	 *            コールバック送信先のオブジェクト名
	 */
	public void create(String objectName) {

		// A second create on an instance that already has a view is ignored, and the first object
		// name is kept.
		if (null != this.webView) {
			return;
		}

		this.objectName = objectName;

		final WebViewLayout layout = WebViewLayout.getInstance();

		// Clears the process-wide cookie store on the calling thread, so each create starts
		// without stored cookies.
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();

		final Activity activity = UnityPlayer.currentActivity;
		// The view is built in a posted runnable, so webView is still null when create returns;
		// runnables posted afterwards from the same thread run after this one.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// 生成
				AndroidWebView.this.webView = new WebView(activity);
				// Remote debugging of page content is enabled only when the app is built
				// debuggable.
				WebView.setWebContentsDebuggingEnabled(
						(activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
				AndroidWebView.this.webView.clearCache(true);

				// ページがロード中はユーザーによる操作を排除
				AndroidWebView.this.webView.setOnTouchListener(new View.OnTouchListener() {
					// Returning true consumes the touch, so the page gets no touch input from
					// onPageStarted until the page finishes or a main-frame error clears the flag.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return AndroidWebView.this.isPageLoading;
					}
				});

				// 非表示
				AndroidWebView.this.webView.setVisibility(View.GONE);
				// Focusable in touch mode so the requestFocus calls in onPageFinished and
				// setVisibility can give the view focus.
				AndroidWebView.this.webView.setFocusable(true);
				AndroidWebView.this.webView.setFocusableInTouchMode(true);

				//https中のhttpデータは画像などの表示のみ許可し、スクリプトやフレームは読み込まない
				AndroidWebView.this.webView.getSettings().setMixedContentMode(
						WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

				//Cookie受け取り
				CookieManager cm = CookieManager.getInstance();
				cm.setAcceptCookie(true);
				// Third-party cookies are accepted for this view as well.
				cm.setAcceptThirdPartyCookies(AndroidWebView.this.webView, true);

				// アタッチ
				layout.addView(AndroidWebView.this.webView);
				// WebViewClientを追加
				AndroidWebView.this.webView.setWebViewClient(new WebViewClient() {

					// The scheme is the text before the first colon, e.g. "myapp:open?id=3" gives
					// "myapp"; if it is in the cancel list, the load stops and the full URL goes
					// to Unity.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						sendMessage(ON_LOG, "[AndroidWebView] shouldOverrideUrlLoading: " + url);
						String scheme = url.substring(0, url.indexOf(":"));
						if (AndroidWebView.this.cancelSchemaList.contains(scheme)) {
							sendMessage(ON_SHOULD_OVERRIDE_LOADING, url);
							return true;
						}

						// Androidブラウザを立ち上げるスキーム対応
						if (url.startsWith("asobimobrowser://")) {
							url = url.substring("asobimobrowser://".length(), url.length());
							try {
								// UTF-8 is always supported, so the empty catch only satisfies the
								// checked exception.
								url = URLDecoder.decode(url, "UTF-8");
							} catch (UnsupportedEncodingException e) {}
							Intent i = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							// Clearing the component and selector leaves resolution to the action,
							// category and URI alone.
							i.setComponent(null);
							i.setSelector(null);
							activity.startActivity(i);
							return true;
						}
						// False lets the WebView load the URL itself.
						return false;
					}

					// ページを開始
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						AndroidWebView.this.isPageLoading = true;
						sendMessage(ON_PAGE_STARTED, url);

					}

					// ページを読み終わった
					@Override
					public void onPageFinished(WebView view, String url) {
						// After the load, focus and layout are refreshed, the loading flag is
						// cleared, and a style that disables image dragging is added to the head,
						// or to the body when there is no head.
						AndroidWebView.this.webView.requestFocus(View.FOCUS_DOWN);
						AndroidWebView.this.webView.requestLayout();
						AndroidWebView.this.isPageLoading = false;
						String jsCode = "(function() {" +
								"   var style = document.createElement('style');" +
								"   style.innerHTML = 'img { -webkit-user-drag: none !important; }';" +
								"   if (document.head) {" +
								"       document.head.appendChild(style);" +
								"   } else {" +
								"       document.body.appendChild(style);" +
								"   }" +
								"})();";

						AndroidWebView.this.webView.evaluateJavascript(jsCode, null);
						// evaluateJavascript runs asynchronously, so Unity may receive this
						// callback before the style is applied.
						sendMessage(ON_PAGE_FINISHED, url);
					}

					@Override
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						super.onReceivedError(view, request, error);

						// Only main-frame failures clear the loading flag and are reported;
						// subresource failures are passed to super only.
						if (request.isForMainFrame()) {
							AndroidWebView.this.isPageLoading = false;
							// Message format is code | description | URL.
							String msg = "onReceivedError (API 23+): " + error.getErrorCode() + " | " +
									error.getDescription() + " | " + request.getUrl();
							Log.e("WebViewError", msg);
							sendMessage(ON_RECEIVED_ERROR, msg);
						}
					}
					@Override
					public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
						super.onReceivedHttpError(view, request, errorResponse);
						if (request.isForMainFrame()) {
							AndroidWebView.this.isPageLoading = false;
							// Reports the HTTP status, e.g. 404, with the URL.
							String msg = "onReceivedHttpError: " + errorResponse.getStatusCode() + " | " + request.getUrl();
							Log.e("WebViewError", msg);
							sendMessage(ON_RECEIVED_ERROR, msg);
						}
					}
					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						// The default handler cancels the load; this error is reported whichever
						// frame it came from.
						super.onReceivedSslError(view, handler, error);
						AndroidWebView.this.isPageLoading = false;
						String msg = "onReceivedSslError: " + error.toString();
						Log.e("WebViewError", msg);
						sendMessage(ON_RECEIVED_ERROR, msg);
					}

				});
				// Scrollbars are drawn over the content instead of taking width from it.
				AndroidWebView.this.webView.setVerticalScrollbarOverlay(true);
				AndroidWebView.this.webView.setHorizontalScrollbarOverlay(true);
				// Sends page console output to logcat.
				AndroidWebView.this.webView.setWebChromeClient(new MyWebChromeClient());

				WebSettings webViewSettings = AndroidWebView.this.webView.getSettings();
				// JavaScript must stay on for evaluateJavascript and the injected style to work.
				webViewSettings.setSupportZoom(false);
				webViewSettings.setJavaScriptEnabled(true);
				webViewSettings.setPluginState(WebSettings.PluginState.ON);
				webViewSettings.setDomStorageEnabled(true);
			}
		});
	}

	/**
	 * 破棄
	 */
	public void destroy() {

		// The visible flag is cleared even when there is no view, so the shared count stays
		// correct.
		final WebViewLayout layout = WebViewLayout.getInstance();

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				setVisibleFlag(false);

				// Teardown order is detach from layout, stop loading, clear data, remove clients
				// so no more callbacks reach Unity, then destroy; nulling the field allows create
				// to run again.
				if ( null != AndroidWebView.this.webView ) {

					// レイアウトから削除
					layout.removeView(AndroidWebView.this.webView);

					// ロード停止
					AndroidWebView.this.webView.stopLoading();
					AndroidWebView.this.webView.clearCache(true);
					AndroidWebView.this.webView.clearHistory();
					AndroidWebView.this.webView.removeAllViews();

					// クライアントを解除
					AndroidWebView.this.webView.setWebViewClient(null);
					AndroidWebView.this.webView.setWebChromeClient(null);

					// 廃棄
					AndroidWebView.this.webView.destroy();
					AndroidWebView.this.webView = null;
				}
			}
		});
	}
	/**
	 * Built on the calling thread; with NO_GRAVITY the margins measure from the layout's top-left,
	 * so (100, 200, 640, 480) gives a 640x480 pixel view 100 px from the left and 200 px from the
	 * top.
	 */
	public void setRect(int x, int y, int width, int height) {
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);

		params.leftMargin = x;
		params.topMargin  = y;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				AndroidWebView.this.webView.setLayoutParams(params);
			}
		});
	}

	/**
	 * 表示/非表示
	 *
	 * @param visibility
	 *            表示はtrue
	 */
	public void setVisibility(final boolean visibility) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Showing requests focus and layout, and the shared count rises once per
				// hidden-to-visible change.
				if (visibility) {
					AndroidWebView.this.webView.setVisibility(View.VISIBLE);
					AndroidWebView.this.webView.requestFocus();
					AndroidWebView.this.webView.requestLayout();
					setVisibleFlag(true);
				} else {
					AndroidWebView.this.webView.setVisibility(View.GONE);
					setVisibleFlag(false);
				}
			}
		});
	}

	/**
	 * 縦方向のスクロール
	 *
	 * @param dy スクロール量
	 */
	public void scrollByY(final int dy) {
		// A zero delta returns without posting anything.
		if (dy == 0) {
			return;
		}

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Skips the scroll when there is no view, when a page is loading, when the view is
				// hidden, or when it is already at the edge in that direction (1 is down, -1 is
				// up).
				if (AndroidWebView.this.webView == null)
				{
					return;
				}
				// 非表示、ロード中は処理を行わない
				if ( AndroidWebView.this.isPageLoading ) {
					return;
				}
				if ( AndroidWebView.this.webView.getVisibility() != View.VISIBLE ) {
					return;
				}
				// 限界まで行っていたら処理をしない
				if ( AndroidWebView.this.webView.canScrollVertically((dy > 0) ? 1 : -1) == false ) {
					return;
				}
				AndroidWebView.this.webView.scrollBy(0, dy);
			}
		});
	}

	/**
	 * URLを読み込む
	 *
	 * @param url
	 *            読み込みURL
	 */
	public void loadURL(final String url) {

		// Posted after create's runnable, so calling this right after create loads into the new
		// view.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				AndroidWebView.this.webView.loadUrl(url);
			}
		});
	}

	/**
	 * HTMLデータを読み込む
	 *
	 * @param data
	 * @param mimeType
	 * @param encoding
	 */
	public void loadData(final String data, final String mimeType, final String encoding) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// With a null base URL, relative references in data have no base to resolve
				// against.
				AndroidWebView.this.webView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
			}
		});
	}

	/**
	 * ポスト送信
	 *
	 * @param url
	 * @param postData
	 */
	public void postURL(final String url, final byte[] postData) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// postData is sent as the body of a POST request to url.
				AndroidWebView.this.webView.postUrl(url, postData);
			}
		});
	}

	/**
	 * Does nothing when there is no back history.
	 */
	public void goBackPage() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (null == AndroidWebView.this.webView) {
					return;
				}
				if (AndroidWebView.this.webView.canGoBack()) {
					AndroidWebView.this.webView.goBack();
				}
			}
		});
	}

	public void goForwardPage() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (null == AndroidWebView.this.webView) {
					return;
				}
				if (AndroidWebView.this.webView.canGoForward()) {
					AndroidWebView.this.webView.goForward();
				}
			}
		});
	}

	/**
	 * Reloads the current page, which fires onPageStarted again.
	 */
	public void reloadPage() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (null == AndroidWebView.this.webView) {
					return;
				}
				AndroidWebView.this.webView.reload();
			}
		});
	}

	/**
	 * Schemes are matched as exact, case-sensitive strings; duplicates are allowed, and
	 * removeSchema removes only one occurrence, so a scheme added twice must be removed twice.
	 */
	public void addSchema(String schema) {
		this.cancelSchemaList.add(schema);
	}

	public void removeSchema(String schema) {
		this.cancelSchemaList.remove(schema);
	}

	/**
	 * Runs on the calling thread; it only hides the soft keyboard for the view's window.
	 */
	public void EnableNavigationBar() {
		if (AndroidWebView.this.webView == null)
			return;
		InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(AndroidWebView.this.webView.getWindowToken(), 0);

	}

	/**
	 * The script's result is discarded; the null check runs on the UI thread.
	 */
	public void evaluateJavascript(final String jsCodeToExecute){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (null != AndroidWebView.this.webView) {
					AndroidWebView.this.webView.evaluateJavascript(jsCodeToExecute, null);
				}
			}
		});
	}

	//--------------------------------------------------------------------------
	// Override classes
	//--------------------------------------------------------------------------


	private static class MyWebChromeClient extends WebChromeClient {
		/**
		 * Uses the default alert handling.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Logs each console message with its line number and source.
			Log.d("IrunaAndroidWebView", consoleMessage.message()
					+ " -- From line "
					+ consoleMessage.lineNumber() + " of "
					+ consoleMessage.sourceId());
			return super.onConsoleMessage(consoleMessage);
		}
	}
}
