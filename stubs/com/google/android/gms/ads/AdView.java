// Stand-in for the ads SDK (an ad service is not rebuilt here): a banner view that shows no ad
// content; its loads are answered as AdRequest says.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements AdRequest.Ad {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		request.load(getContext(), this);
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
	}

	/**
	 * Does nothing here, unlike the real AdView, which pauses ad refreshing.
	 */
	public void pause() {
	}

	public void resume() {
	}
}
