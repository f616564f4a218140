/*
 * Drives a banner AdView and an optional interstitial ad. The constructor attaches the banner
 * listener and sends the first request, and the hosting screen then calls start() when resumed and
 * pause() when paused. Failed loads and offline checks both post retryRunnable on the shared
 * Handler after retryDelay ms, and reloadAd either requests again or reschedules itself, so
 * retries repeat until a load succeeds or pause() removes the pending runnable. The connected flag
 * lets start() skip a reload when the last attempt went through. showInterstitial reads the
 * interstitialAd field that loadInterstitial creates, and both report the end of the interstitial
 * flow to the AdCallback from setListener.
 */
package com.cyriria.helper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.cyriria.callback.AdCallback;
import com.cyriria.kcomedynights.AppConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

	private Context context;
	private AdView adView;
	/**
	 * Retry delay in milliseconds; 3000 means a failed or offline load is tried again three
	 * seconds later.
	 */
	private int retryDelay = 3000;
	/**
	 * Set true after a passing network check and false after an offline check or a load failure,
	 * which makes start() reload.
	 */
	private boolean connected = false;
	private AdCallback listener = null;
	/**
	 * Bound to the looper of the thread that constructs AdManager, so retries run on that thread.
	 */
	private final Handler handler = new Handler();
	private String testDeviceId = "";
	private boolean testMode = false;
	public InterstitialAd interstitialAd;

	/**
	 * Every post of this runnable is preceded by removeCallbacks, so at most one retry is pending
	 * at a time.
	 */
	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			Log.v("Ads", "Recall");
			reloadAd();
		}
	};

	/**
	 * Turns load error codes 0 to 3 into log text; any other code logs an empty string.
	 */
	private String errorMessage(int code) {
		switch(code) {
			case 0:
			return "Internal error";
			case 1:
			return "Invalid request";
			case 2:
			return "Network Error";
			case 3:
			return "No fill";
			default:
				return "";
		}
	}
	public AdManager(Context applicationContext, AdView adView) {
		context = applicationContext;
		this.adView = adView;
		attachAdListener();

		// requests are sent as test requests for this device
		testMode = true;
		testDeviceId = "5537C14703C69C6DC207A61DEA4261E4";

		// testMode is set just above, so the constructor always takes the test-device branch.
		AdRequest request = (testMode) ? new AdRequest.Builder()
				.addTestDevice(testDeviceId).build() : new AdRequest.Builder().build();
		adView.loadAd(request);
		// Only records connectivity; the request above has already been sent whatever this
		// returns.
		connected = AppConfig.isNetworkAvailable(applicationContext);
	}

	/**
	 * When online, sends a new banner request; when offline, reschedules itself through
	 * retryRunnable, polling every retryDelay ms until the network returns.
	 */
	private final void reloadAd() {
		if (AppConfig.isNetworkAvailable(context)) {
			connected = true;
			// remove re-try runnable if exists, if not attached, it will simply
			// ignore
			handler.removeCallbacks(retryRunnable);
			AdRequest request = (testMode) ? new AdRequest.Builder()
					.addTestDevice(testDeviceId).build() : new AdRequest.Builder().build();
			adView.loadAd(request);
		} else {
			connected = false;
			// remove re-try runnable if exists, if not attached, it will simply
			// ignore
			handler.removeCallbacks(retryRunnable);
			handler.postDelayed(retryRunnable, retryDelay);
		}
	}

	private void attachAdListener() {
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("Ads", "onAdLoaded");
				// The banner becomes visible only once it has content; a later failure hides it
				// again.
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int code) {
				Log.d("Ads", "onAdFailedToLoad: " + errorMessage(code));
				adView.setVisibility(View.GONE);
				connected = false;
				handler.removeCallbacks(retryRunnable);
				// If the retried load also fails, this callback runs again, so retries continue
				// every retryDelay ms.
				handler.postDelayed(retryRunnable, retryDelay);
			}

			@Override
			public void onAdOpened() {
				Log.d("Ads", "onAdOpened");
			}

			@Override
			public void onAdClosed() {
				Log.d("Ads", "onAdClosed");
			}

			@Override
			public void onAdLeftApplication() {
				Log.d("Ads", "onAdLeftApplication");
			}
		});
	}

	/**
	 * Resumes the banner if the last state or the current network allows it, and reloads it if the
	 * last load failed; otherwise it schedules a reload.
	 */
	public void start() {
		Log.e("Ads", "Starts");
		if (connected || AppConfig.isNetworkAvailable(context)) {
			adView.resume();
			if (!connected)
				reloadAd();
		} else {
			connected = false;
			handler.removeCallbacks(retryRunnable);
			handler.postDelayed(retryRunnable, retryDelay);
		}
	}

	public void setListener(AdCallback adCallback) {
		listener = adCallback;
	}

	public void loadInterstitial(String adUnitId, final boolean showOnLoaded) {

		// Each call replaces any earlier interstitial, so showInterstitial always acts on the
		// latest one.
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(adUnitId);
		AdRequest.Builder builder = new AdRequest.Builder();
		if (testMode)
			builder.addTestDevice(testDeviceId);
		interstitialAd.loadAd(builder.build());
		interstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				Log.v("interstitial Ad", "Loaded");
				// With false, the caller is expected to call showInterstitial itself later.
				if (showOnLoaded) {
					showInterstitial();
				}
			}

			public void onAdClosed() {
				Log.d("interstitial Ad", "Closed");
				if (listener != null)
					listener.onDismissed();
			}

			@Override
			public void onAdFailedToLoad(int code) {
				super.onAdFailedToLoad(code);
				Log.d("Ads", "onAdFailedToLoad: " + errorMessage(code));
			}
		});
	}

	public void pause() {
		Log.e("Ads", "Pause");
		adView.pause();
		// remove re-try runnable if exists, if not attached, it will simply
		// ignore
		handler.removeCallbacks(retryRunnable);
	}

	public void showInterstitial() {
		// When nothing is loaded, the listener is still told the flow ended, so a caller waiting
		// on onDismissed can continue.
		if (interstitialAd.isLoaded())
			interstitialAd.show();
		else {
			Log.e("interstitial Ad", "No Ad");
			if (listener != null)
				listener.onDismissed();
		}
	}
}
