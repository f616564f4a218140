// Stand-in for the ads SDK (an ad service is not rebuilt here): a request fills whenever the
// device has a connected network, and fails with a network error otherwise.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	/** Something that holds a listener and learns of its own load's outcome. */
	interface Ad {
		AdListener listener();

		void setLoaded(boolean loaded);
	}

	/** Answers a load on the main looper, to the listener that the ad holds by then. */
	void load(final Context context, final Ad ad) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NetworkInfo info = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				boolean filled = info != null && info.isConnected();
				ad.setLoaded(filled);
				AdListener listener = ad.listener();
				if (listener == null)
					return;
				if (filled)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
			}
		});
	}

	public static class Builder {
		/**
		 * The device id is ignored here, unlike the real SDK, which marks that device for test
		 * ads.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
