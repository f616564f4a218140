/*
 * Robolectric tests for the web screen. The shadow WebView loads no pages, so the tests call the
 * recorded WebViewClient and WebChromeClient callbacks themselves to drive progress, errors and
 * full-screen video. Connectivity set by setOnline decides whether the stub ads fill when their
 * loads are answered on the main looper, so interstitial timing is driven by looper time. The
 * tests read the activity's package-visible fields (webView, adManager, customViewContainer, the
 * delay fields) to check state.
 */
package com.cyriria.kcomedynights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crownaps.prizebond.R;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	/**
	 * One key-down event is reused for every back press, passed to onKeyDown directly.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/**
	 * Package-private so IndexActivityTest can use it too. Online sets a connected Wi-Fi network
	 * as the active network; offline sets none, so getActiveNetworkInfo gives null, which the stub
	 * AdRequest treats as no fill.
	 */
	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Advances the main looper clock by ms, running every task that falls due within it.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static ShadowWebView web(WebviewActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview));
	}

	private static int visibility(WebviewActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Idles first so any pending menu rebuild has run before the toolbar menu is searched; the
	 * tests expect Refresh only while an error shows.
	 */
	private static boolean hasRefreshItem(WebviewActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Toolbar toolbar = activity.findViewById(R.id.action_bar_toolbar);
		return toolbar.getMenu().findItem(R.id.action_refresh) != null;
	}

	/**
	 * Checks the whole error state: the network layout shown, the progress hidden, the given
	 * message, the icon by the resource id its drawable was created from, and Refresh in the menu.
	 */
	private static void assertShowsError(WebviewActivity activity, int message, int icon) {
		assertEquals(View.VISIBLE, visibility(activity, R.id.layout_network));
		assertEquals(View.GONE, visibility(activity, R.id.layout_progress));
		assertEquals(activity.getString(message),
				((TextView) activity.findViewById(R.id.tv_error)).getText().toString());
		assertEquals(icon, shadowOf(((ImageView) activity.findViewById(R.id.img_error))
				.getDrawable()).getCreatedFromResId());
		assertTrue(hasRefreshItem(activity));
	}

	/** Job 2: the title, the page load and the progress view while it loads. */
	@Test
	public void loadsHomeUrlWithProgressWhileLoading() {
		// The home URL must be loaded during setup, as recorded by the shadow's last loaded URL.
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		assertEquals(activity.getString(R.string.app_name),
				((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
		ShadowWebView web = web(activity);
		assertEquals(activity.homeUrl, web.getLastLoadedUrl());

		// Started and finished are called by hand: start shows the progress layout; finish hides
		// it, shows the WebView and leaves no Refresh item.
		WebViewClient client = web.getWebViewClient();
		client.onPageStarted(activity.webView, activity.homeUrl, null);
		assertEquals(View.VISIBLE, visibility(activity, R.id.layout_progress));
		client.onPageFinished(activity.webView, activity.homeUrl);
		assertEquals(View.GONE, visibility(activity, R.id.layout_progress));
		assertEquals(View.VISIBLE, visibility(activity, R.id.webview));
		assertFalse(hasRefreshItem(activity));
	}

	/** Job 3: offline state, then Refresh once online hides it, loads the page and a new interstitial. */
	@Test
	public void offlineShowsNetworkErrorAndRefreshReloads() {
		// Offline at create, no URL is loaded and the no-network error with the Wi-Fi icon shows.
		setOnline(false);
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		assertNull(web(activity).getLastLoadedUrl());
		assertShowsError(activity, R.string.no_network, R.drawable.ic_wifi);

		// Refresh while still offline keeps the error.
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		// A Refresh while still offline keeps the error up and still loads nothing.
		assertEquals(View.VISIBLE, visibility(activity, R.id.layout_network));
		assertNull(web(activity).getLastLoadedUrl());

		setOnline(true);
		// The interstitial is kept by reference so assertNotSame can prove that Refresh created a
		// new object, not just reloaded the old one.
		InterstitialAd before = activity.adManager.interstitialAd;
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		assertEquals(View.GONE, visibility(activity, R.id.layout_network));
		assertEquals(activity.homeUrl, web(activity).getLastLoadedUrl());
		assertNotSame(before, activity.adManager.interstitialAd);
		assertFalse(hasRefreshItem(activity));
	}

	/** Job 3: a load error hides the WebView behind the error, even after the page finishes. */
	@Test
	public void loadErrorShowsWentWrong() {
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		WebViewClient client = web(activity).getWebViewClient();
		// The error comes between start and finish; the later finish must not bring the WebView
		// back.
		client.onPageStarted(activity.webView, activity.homeUrl, null);
		client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", activity.homeUrl);
		client.onPageFinished(activity.webView, activity.homeUrl);

		assertEquals(View.GONE, visibility(activity, R.id.webview));
		assertShowsError(activity, R.string.went_wrong, R.drawable.ic_face);

		// Refresh followed by a finish with no error hides the error layout and shows the WebView
		// again.
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		client.onPageFinished(activity.webView, activity.homeUrl);
		assertEquals(View.GONE, visibility(activity, R.id.layout_network));
		assertEquals(View.VISIBLE, visibility(activity, R.id.webview));
	}

	/** Job 4: from the notification, back opens the home screen. */
	@Test
	public void backFromNotificationOpensHome() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
				.putExtra("FROM_NOTIF", true);
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		// onKeyDown returns false here; instead of going back, the activity starts the home screen
		// and finishes.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(IndexActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** Job 4 and 5: back while loading, with video, and through history; the video view's life. */
	@Test
	public void backAndFullscreenVideo() {
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		ShadowWebView web = web(activity);
		// canGoBack is set so the history branch can be reached once the video is gone.
		web.setCanGoBack(true);
		WebChromeClient chrome = web.getWebChromeClient();
		View video = new View(activity);
		Callback callback = new Callback();

		// While loading, back is left to the default handling.
		chrome.onShowCustomView(video, callback);
		// With no page finished yet, back neither calls goBack nor hides the video; the video view
		// is the container's only child and the WebView is hidden.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(0, web.getGoBackInvocations());
		assertEquals(0, callback.hidden);
		assertTrue(activity.isCustomViewShowing());
		assertEquals(View.GONE, visibility(activity, R.id.webview));
		assertSame(video, activity.customViewContainer.getChildAt(0));
		assertEquals(View.VISIBLE, activity.customViewContainer.getVisibility());

		// A second request is refused at once.
		Callback second = new Callback();
		// A second request while a video shows gets its callback's hide at once, and its view is
		// never added.
		chrome.onShowCustomView(new View(activity), second);
		assertEquals(1, second.hidden);
		assertEquals(1, activity.customViewContainer.getChildCount());

		// After a finish, the first back closes the video: its callback hides once, the container
		// is emptied and hidden, the WebView returns, and history is untouched.
		web.getWebViewClient().onPageFinished(activity.webView, activity.homeUrl);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(1, callback.hidden);
		assertFalse(activity.isCustomViewShowing());
		assertEquals(0, activity.customViewContainer.getChildCount());
		assertEquals(View.GONE, activity.customViewContainer.getVisibility());
		assertEquals(View.VISIBLE, visibility(activity, R.id.webview));
		assertEquals(0, web.getGoBackInvocations());

		// With no video left, back goes through history and returns true.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(1, web.getGoBackInvocations());

		// The video loading view is a ProgressBar, and later calls return the same instance.
		View progress = chrome.getVideoLoadingProgressView();
		assertTrue(progress instanceof ProgressBar);
		assertSame(progress, chrome.getVideoLoadingProgressView());
	}

	/** Job 5: leaving the screen hides the video. */
	@Test
	public void stopHidesVideo() {
		ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class).setup();
		Callback callback = new Callback();
		web(controller.get()).getWebChromeClient().onShowCustomView(new View(controller.get()), callback);
		// Leaving through pause and stop calls the video callback once and ends the custom view.
		controller.pause().stop();
		assertEquals(1, callback.hidden);
		assertFalse(controller.get().isCustomViewShowing());
	}

	/** Job 6: the timer shows a loaded interstitial after its delay unless a video shows; pause holds it. */
	@Test
	public void timerShowsLoadedInterstitial() {
		ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class).setup();
		WebviewActivity activity = controller.get();
		// Idling answers the first interstitial load online, so it is loaded before the timer
		// first fires.
		shadowOf(Looper.getMainLooper()).idle();
		InterstitialAd first = activity.adManager.interstitialAd;
		assertTrue(first.isLoaded());

		// While a video shows, the ad stays unshown even past initialDelay plus customViewDelay.
		web(activity).getWebChromeClient().onShowCustomView(new View(activity), new Callback());
		idleFor(activity.initialDelay + activity.customViewDelay);
		assertTrue(first.isLoaded());
		// Once the video is hidden, the ad is shown within customViewDelay, and the delay becomes
		// delayStep.
		activity.hideCustomView();
		idleFor(activity.customViewDelay);
		// The stub's show clears loaded and fires opened and then closed right away, so isLoaded
		// turning false marks the ad as shown.
		assertFalse(first.isLoaded());
		assertEquals(activity.delayStep, activity.currentDelay);

		// Closing it loaded the next one, which waits while the screen is paused.
		InterstitialAd next = activity.adManager.interstitialAd;
		// Closing the ad created a new InterstitialAd, and the idle answers its load.
		assertNotSame(first, next);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(next.isLoaded());
		// While paused, even ten times maxDelay passes with the ad unshown; after resume it is
		// shown within currentDelay.
		controller.pause();
		idleFor(10 * activity.maxDelay);
		assertTrue(next.isLoaded());
		controller.resume();
		idleFor(activity.currentDelay);
		assertFalse(next.isLoaded());
	}

	/** Job 6: with no ad loaded it waits idleDelay and asks for a new one on the third miss. */
	@Test
	public void timerAsksAnewOnThirdMiss() {
		setOnline(false);
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		// Offline, every load fails: at initialDelay the timer finds nothing loaded, which is the
		// first miss.
		idleFor(activity.initialDelay);
		InterstitialAd missed = activity.adManager.interstitialAd;
		assertFalse(missed.isLoaded());
		// One idleDelay later is the second miss, and the same object remains.
		idleFor(activity.idleDelay);
		assertSame(missed, activity.adManager.interstitialAd);
		// One more idleDelay is the third miss, which replaces the ad with a new object.
		idleFor(activity.idleDelay);
		assertNotSame(missed, activity.adManager.interstitialAd);
	}

	/**
	 * Counts onCustomViewHidden calls so the tests can tell whether, and how often, a video was
	 * dismissed.
	 */
	static class Callback implements WebChromeClient.CustomViewCallback {
		int hidden;

		@Override
		public void onCustomViewHidden() {
			hidden++;
		}
	}
}
