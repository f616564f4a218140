// Stand-in for the ads SDK (an ad service is not rebuilt here): a full-screen ad that is loaded
// once its load filled, and that the person closes as soon as it is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements AdRequest.Ad {
	private final Context context;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	/**
	 * The id is ignored here; the real InterstitialAd keeps it and needs it before loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		request.load(context, this);
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	@Override
	public AdListener listener() {
		return listener;
	}

	@Override
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		if (listener != null) {
			listener.onAdOpened();
			listener.onAdClosed();
		}
	}
}
