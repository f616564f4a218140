/*
 * Wraps one private SharedPreferences file that holds two flags: whether the weekly notification
 * is enabled and whether the disclaimer has been shown. Each getter reads with its own default,
 * and each setter writes through an asynchronous apply.
 */
package com.cyriria.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the weekly notification choice (on until the user turns it off) and whether the
 * first-launch disclaimer was shown, in the app's SharedPreferences.
 */
public class AlarmPreferences {

	private static final String NOTIFICATION_ENABLED = "notification_enabled";
	private static final String DISCLAIMER_SHOWN = "disclaimer_shown";

	private SharedPreferences prefs;

	public AlarmPreferences(Context context) {
		prefs = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);
	}

	public boolean isNotificationEnabled() {
		return prefs.getBoolean(NOTIFICATION_ENABLED, true);
	}

	public void setNotificationEnabled(boolean enabled) {
		// apply writes to disk in the background, but reads through the same preferences see the
		// new value at once, so a check right after a set already reflects it.
		prefs.edit().putBoolean(NOTIFICATION_ENABLED, enabled).apply();
	}

	public boolean isDisclaimerShown() {
		return prefs.getBoolean(DISCLAIMER_SHOWN, false);
	}

	public void setDisclaimerShown() {
		prefs.edit().putBoolean(DISCLAIMER_SHOWN, true).apply();
	}
}
