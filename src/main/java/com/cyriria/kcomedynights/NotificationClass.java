/*
 * Invisible activity opened by the reminder notification. It scans running tasks for the app's
 * screens with the same base-then-top comparison against four AppConfig component strings that the
 * alarm receiver uses. When none is found it starts SplashActivity with FROM_NOTIF set, and it
 * finishes right away in either case.
 */
package com.cyriria.kcomedynights;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.List;

public class NotificationClass extends Activity {
	public boolean isAppOpen() {

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> taskInfo = am
				.getRunningTasks(Integer.MAX_VALUE);
		for (int i = 0; i < taskInfo.size(); i++) {
			if (taskInfo.get(i).baseActivity.toString().equalsIgnoreCase(
					AppConfig.splashComponent)
					|| taskInfo.get(i).baseActivity.toString()
							.equalsIgnoreCase(AppConfig.indexComponent)
					|| taskInfo.get(i).baseActivity.toString()
							.equalsIgnoreCase(AppConfig.webviewComponent))
				return true;
			else if (taskInfo.get(i).baseActivity.toString()
					.equalsIgnoreCase(AppConfig.aboutComponent)) {
				return true;
			} else if (taskInfo.get(i).topActivity.toString().equalsIgnoreCase(
					AppConfig.splashComponent)
					|| taskInfo.get(i).topActivity.toString()
							.equalsIgnoreCase(AppConfig.indexComponent)
					|| taskInfo.get(i).topActivity.toString()
							.equalsIgnoreCase(AppConfig.webviewComponent)) {
				return true;
			} else if (taskInfo.get(i).topActivity.toString().equalsIgnoreCase(
					AppConfig.aboutComponent)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// If one of the app's screens is already running, tapping the notification only closes
		// this activity.
		if (!isAppOpen()) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.putExtra("FROM_NOTIF", true);
			startActivity(intent);
		}
		// Finishes in both branches, so this activity never stays in the back stack.
		finish();

	}
}
