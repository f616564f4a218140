/*
 * Single-method callback signalling that an interstitial ad closed or could not be shown.
 */
package com.cyriria.callback;

public interface AdCallback {
	public void onDismissed();
}
