/*
 * Checks the web view wrapper the game calls: each test builds a fresh activity, creates one view
 * in the shared overlay layout and drives it through the wrapper or directly through the
 * WebViewClient and touch listener the wrapper installed. The shadow below records postUrl and
 * reports a page far taller than the view, so scrolling can be seen. What reaches the game is read
 * back as ordered messages of the form object, method, parameter.
 */
package com.galnenia.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityMessages;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** AndroidWebView in WebViewLayout, as the game calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidWebViewTest.PageWebView.class)
public class AndroidWebViewTest {
	/** Robolectric's WebView shadow, which also records postUrl and holds a page taller than the view. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		/**
		 * Hold the last postUrl arguments so a test can compare them.
		 */
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}

		@Implementation
		protected int computeVerticalScrollRange() {
			// A range of 5000 leaves room for the scrollByY checks to move the view.
			return 5000;
		}
	}

	private Activity activity;
	private AndroidWebView web;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		web = new AndroidWebView();
	}

	private WebView created() {
		web.create("Web");
		WebViewLayout layout = WebViewLayout.getInstance();
		assertSame(activity, layout.getContext());
		assertSame(activity.findViewById(android.R.id.content), layout.getParent());
		// The newest web view is the layout's last child, which is the one just created.
		return (WebView) layout.getChildAt(layout.getChildCount() - 1);
	}

	private WebViewClient client(WebView view) {
		return shadowOf(view).getWebViewClient();
	}

	private static WebResourceRequest request(final String url, final boolean mainFrame) {
		// A minimal request: only the URL and whether it is for the main frame vary.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return mainFrame; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	private static boolean touched(WebView view) {
		// Sends a single ACTION_DOWN at (1, 1); the result says whether the view's touch listener
		// consumed it, that is, whether touches are being blocked.
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 1, 1, 0);
		return shadowOf(view).getOnTouchListener().onTouch(view, down);
	}

	@Test
	public void createAndLoad() {
		WebView view = created();
		assertEquals(View.GONE, view.getVisibility());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertTrue(view.getSettings().getDomStorageEnabled());
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());

		web.loadURL("https://example.com/a");
		assertEquals("https://example.com/a", shadowOf(view).getLastLoadedUrl());
		web.loadURL("https://example.com/b");
		assertEquals("https://example.com/b", shadowOf(view).getLastLoadedUrl());

		web.loadData("<p>hi</p>", "text/html", "UTF-8");
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
		assertEquals("<p>hi</p>", data.data);
		assertEquals("text/html", data.mimeType);

		byte[] form = "a=1".getBytes();
		web.postURL("https://example.com/post", form);
		PageWebView posted = Shadow.extract(view);
		assertEquals("https://example.com/post", posted.postedUrl);
		// The very same byte array object must reach postUrl.
		assertSame(form, posted.postedData);
	}

	@Test
	public void visibilityCountsShownViews() {
		WebView view = created();
		AndroidWebView other = new AndroidWebView();
		other.create("Other");

		// Hiding a view that was never shown must not count as a shown view.
		web.setVisibility(false);
		assertFalse(AndroidWebView.isAnyVisible());

		web.setVisibility(true);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(AndroidWebView.isAnyVisible());
		web.setVisibility(false);
		assertEquals(View.GONE, view.getVisibility());
		assertFalse(AndroidWebView.isAnyVisible());
		// A second hide must not lower the count below zero: if it did, showing the other view
		// next would leave isAnyVisible false.
		web.setVisibility(false);

		other.setVisibility(true);
		assertTrue(AndroidWebView.isAnyVisible());
		// Destroying a shown view takes it out of the count.
		other.destroy();
		assertFalse(AndroidWebView.isAnyVisible());
	}

	@Test
	public void setRectPlacesView() {
		WebView view = created();
		// x and y become the left and top margins, width and height the view's size.
		web.setRect(10, 20, 300, 400);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals(300, params.width);
		assertEquals(400, params.height);
	}

	@Test
	public void pageEventsReachGame() {
		WebView view = created();
		WebViewClient client = client(view);

		client.onPageStarted(view, "https://example.com/", null);
		// While a page loads, touches are consumed; after onPageFinished they pass through again.
		assertTrue(touched(view));
		client.onPageFinished(view, "https://example.com/");
		assertFalse(touched(view));

		WebResourceError error = new WebResourceError() {
			public int getErrorCode() { return -2; }
			public CharSequence getDescription() { return "host lookup"; }
		};
		client.onPageStarted(view, "https://example.com/", null);
		// An error on a sub-resource is ignored: loading continues and the game hears nothing. A
		// main-frame error ends loading and is reported as code | description | URL.
		client.onReceivedError(view, request("https://example.com/img.png", false), error);
		assertTrue(touched(view));
		client.onReceivedError(view, request("https://example.com/", true), error);
		assertFalse(touched(view));
		// HTTP errors follow the same rule: the 404 on a stylesheet is dropped, and only the 503
		// on the main frame is reported, with its status and URL.
		client.onReceivedHttpError(view, request("https://example.com/x.css", false),
				new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
		client.onReceivedHttpError(view, request("https://example.com/", true),
				new WebResourceResponse("text/html", "UTF-8", 503, "Unavailable", null, null));

		assertEquals(Arrays.asList(
				"Web OnPageStarted https://example.com/",
				"Web OnPageFinished https://example.com/",
				"Web OnPageStarted https://example.com/",
				"Web OnReceivedError onReceivedError (API 23+): -2 | host lookup | https://example.com/",
				"Web OnReceivedError onReceivedHttpError: 503 | https://example.com/"),
				UnityMessages.all());
	}

	@Test
	public void listedSchemesGoToGameAndBrowserLinksOpenBrowser() {
		WebView view = created();
		WebViewClient client = client(view);

		web.addSchema("game");
		// A URL whose scheme was added is consumed and passed to the game; once removed, the same
		// scheme loads normally and is not reported.
		assertTrue(client.shouldOverrideUrlLoading(view, "game://shop?id=1"));
		assertTrue(UnityMessages.all().contains("Web OnShouldOverrideLoading game://shop?id=1"));
		web.removeSchema("game");
		assertFalse(client.shouldOverrideUrlLoading(view, "game://shop?id=2"));
		assertFalse(UnityMessages.all().contains("Web OnShouldOverrideLoading game://shop?id=2"));

		assertTrue(client.shouldOverrideUrlLoading(view,
				"asobimobrowser://https%3A%2F%2Fexample.com%2Fnews%3Fp%3D1"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(Uri.parse("https://example.com/news?p=1"), intent.getData());
	}

	@Test
	public void navigationReachesWebView() {
		WebView view = created();
		web.setVisibility(true);
		shadowOf(view).pushEntryToHistory("https://example.com/a");
		shadowOf(view).pushEntryToHistory("https://example.com/b");
		web.goBackPage();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		web.goForwardPage();
		assertEquals(1, shadowOf(view).getGoForwardInvocations());
		web.reloadPage();
		assertEquals(1, shadowOf(view).getReloadInvocations());
		web.evaluateJavascript("go()");
		assertEquals("go()", shadowOf(view).getLastEvaluatedJavascript());

		// Scroll trace: 0 moves nothing; 50 during a page load is ignored; 50 after the page
		// finished moves to 50 within the 5000 range; 50 while hidden is ignored, leaving 50.
		web.scrollByY(0);
		assertEquals(0, view.getScrollY());
		client(view).onPageStarted(view, "https://example.com/", null);
		web.scrollByY(50);
		assertEquals(0, view.getScrollY());
		client(view).onPageFinished(view, "https://example.com/");
		web.scrollByY(50);
		assertEquals(50, view.getScrollY());
		web.setVisibility(false);
		web.scrollByY(50);
		assertEquals(50, view.getScrollY());
	}

	@Test
	public void enableNavigationBarHidesKeyboard() {
		// Called before any view exists it must not fail; after creation it hides the soft
		// keyboard.
		web.EnableNavigationBar();
		WebView view = created();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		web.EnableNavigationBar();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void destroyRemovesViewAndCreateBuildsAgain() {
		WebView first = created();
		web.destroy();
		WebViewLayout layout = WebViewLayout.getInstance();
		// destroy detaches the view and destroys it; creating again builds a new view that sits
		// first in the layout, at index 0.
		assertEquals(-1, layout.indexOfChild(first));
		assertTrue(shadowOf(first).wasDestroyCalled());
		WebView second = created();
		assertNotSame(first, second);
		assertEquals(0, layout.indexOfChild(second));
	}
}
