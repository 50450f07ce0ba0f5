/*
 * Keeps one full-screen FrameLayout overlaid on the current activity's content to hold web views,
 * and builds a new one whenever the current activity differs from the one the kept layout belongs
 * to.
 */
package com.galnenia.webView;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * ゲーム画面の上に重ねてWebビューを置くレイアウト
 */
public class WebViewLayout extends FrameLayout {

	private static WebViewLayout instance = null;

	private WebViewLayout(Activity activity) {
		super(activity);
	}

	/**
	 * 現在のActivityのレイアウトを返す。無ければ作成し、UIスレッドで画面全体に追加する。
	 */
	public static synchronized WebViewLayout getInstance() {
		final Activity activity = UnityPlayer.currentActivity;
		if (null == instance || instance.getContext() != activity) {
			final WebViewLayout layout = new WebViewLayout(activity);
			instance = layout;
			// Adding happens on the UI thread, so a caller on another thread gets the layout back
			// before it is attached.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.addContentView(layout, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			});
		}
		return instance;
	}
}
