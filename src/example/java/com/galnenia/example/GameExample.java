/*
 * Drives the Android side the way the game's scripts would, in three parts: a web view is created,
 * placed, loaded, shown, given a scheme and destroyed; billing is initialised and one purchase
 * launched; and the push token service is started. After the web part and the billing part, the
 * messages the game received are printed and the log is cleared, so each part prints only its own.
 */
package com.galnenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.galnenia.asbpush.PushToken;
import com.galnenia.asbpush.TokenHandler;
import com.galnenia.billing.util.GalneniaBillingClient;
import com.galnenia.webView.AndroidWebView;
import com.galnenia.webView.WebViewLayout;
import com.unity3d.player.UnityMessages;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Unity game's part, as its scripts would, and prints what the game received. Not part
 * of the test suite: the README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private static void printGameMessages() {
		for (String message : UnityMessages.all()) {
			System.out.println("  game received: " + message);
		}
		// Clearing the log after printing keeps one part's messages out of the next part's
		// printout.
		ShadowLog.clear();
	}

	@Test
	public void run() {
		// An activity is built first because the web view's layout is attached to the current
		// activity.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();

		System.out.println("web view:");
		AndroidWebView web = new AndroidWebView();
		web.create("WebView");
		web.setRect(0, 0, 800, 600);
		web.loadURL("https://example.com/");
		web.setVisibility(true);
		web.addSchema("game");
		WebViewLayout layout = WebViewLayout.getInstance();
		WebView view = (WebView) layout.getChildAt(0);
		System.out.println("  url: " + view.getUrl() + ", shown: " + AndroidWebView.isAnyVisible());
		web.destroy();
		System.out.println("  after destroy, web views in layout: " + layout.getChildCount());
		printGameMessages();

		System.out.println("billing:");
		GalneniaBillingClient billing = new GalneniaBillingClient("Billing");
		billing.init(new String[] {"gem_100", "gem_500"}, new String[] {"vip_month"});
		// Billing answers arrive through main-looper posts, so the looper is run until idle before
		// purchasing; without it no product is loaded yet and purchase would be refused.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("  purchase gem_100 launched: " + billing.purchase("gem_100", "inapp", "player-1"));
		// Runs the posted result of the purchase flow so it reaches the game before the messages
		// are printed.
		shadowOf(Looper.getMainLooper()).idle();
		printGameMessages();

		System.out.println("push:");
		Robolectric.buildService(PushToken.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
				.create().startCommand(0, 1);
		System.out.println("  token: " + TokenHandler.getToken());
	}
}
