/*
 * Handles the broadcast from the weekly alarm. onReceive stores the context in a field, then
 * checks whether any running task's base or top activity matches one of four component names from
 * AppConfig, and posts a reminder notification only when none match. showNotification and
 * isAppOpen both read that field, so they work only after onReceive has set it.
 * AppConfig.revisionCode serves as both the request code and the notification id, so a newer
 * notification replaces the previous one instead of stacking.
 */
package com.cyriria.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.crownaps.prizebond.R;
import com.cyriria.kcomedynights.AppConfig;
import com.cyriria.kcomedynights.NotificationClass;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Null until onReceive assigns it; both methods below dereference it.
	 */
	Context context = null;

	@SuppressLint("NewApi")
	public void showNotification() {

		String message = context.getResources().getString(R.string.app_name);

		Intent intent = new Intent(context, NotificationClass.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// UPDATE_CURRENT refreshes an existing matching PendingIntent instead of keeping the old
		// one, and ONE_SHOT lets it be sent only once.
		int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT
				| PendingIntent.FLAG_ONE_SHOT;
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				AppConfig.revisionCode, intent, intentFlags);

		// Notification.Builder.build() needs Jelly Bean; older releases use the Notification
		// constructor and setLatestEventInfo instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			Notification noti = new Notification.Builder(context)
					.setContentTitle("Check Weekly New Designs")
					.setContentText(message).setSmallIcon(R.drawable.main)
					.setContentIntent(pendingIntent).setAutoCancel(true)
					.build();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(AppConfig.revisionCode, noti);

		} else {

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.main,
					"Check Weekly New Designs", System.currentTimeMillis());
			notification.setLatestEventInfo(context, "Check Weekly New Designs", message, pendingIntent);
			// Matches setAutoCancel(true) in the other branch, so tapping the notification removes
			// it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(AppConfig.revisionCode, notification);

		}

	}

	/**
	 * For each task, compares the base activity and then the top activity against the splash,
	 * index, webview and about component strings, ignoring case; the first match returns true.
	 */
	public boolean isAppOpen() {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for every task the system is willing to report.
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
			} else if (taskInfo
					.get(i)
					.topActivity
					.toString()
					.equalsIgnoreCase(
							AppConfig.splashComponent)
					|| taskInfo
							.get(i)
							.topActivity
							.toString()
							.equalsIgnoreCase(
									AppConfig.indexComponent)
					|| taskInfo
							.get(i)
							.topActivity
							.toString()
							.equalsIgnoreCase(
									AppConfig.webviewComponent)) {
				return true;
			} else if (taskInfo.get(i).topActivity.toString().equalsIgnoreCase(
					AppConfig.aboutComponent)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// No reminder is shown while one of the app's screens is in a running task.
		if (!isAppOpen())
			showNotification();

	}

}
