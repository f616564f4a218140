/*
 * Robolectric tests for the start-up path and the weekly reminder: the manifest's launcher splash
 * and its delayed hand-off to the web screen, AlarmReceiver posting a notification only when no
 * app screen is on top, and NotificationClass routing a tap through the splash. appIsOpen controls
 * whether the app counts as open by filling the shadow ActivityManager's task list. Started
 * activities are read as recorded intents and built by hand from them where their screen must be
 * checked.
 */
package com.cyriria.kcomedynights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.crownaps.prizebond.R;
import com.cyriria.helper.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartAndNotificationTest {

	/** Job 1: the manifest's launcher is the splash, which opens the web screen after 2 s. */
	@Test
	public void launcherSplashOpensWebScreenAfterTwoSeconds() throws Exception {
		// The launcher activity is found through the package manager from the manifest, so the
		// test checks what the manifest declares instead of naming the splash.
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		long start = System.currentTimeMillis();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		Activity splash = controller.get();
		assertEquals(SplashActivity.class, splash.getClass());

		// A back press during the splash must not finish it.
		splash.onBackPressed();
		assertTrue(!splash.isFinishing());

		// The loop polls in wall-clock time, for up to 7 s: each round sleeps 100 ms, idles the
		// main looper, and checks for a started intent. This lets real time pass, so the 2 s wait
		// is measured by the real clock.
		Intent next = null;
		long end = start + 7000;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		// At least 2000 ms of real time must have passed since just before setup when the web
		// intent appears.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The web screen is built from the recorded intent to confirm it starts and shows the app
		// name as its title.
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, next).setup().get();
		assertEquals(app.getString(R.string.app_name),
				((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
	}

	/** Marks a screen of the app as running, as getRunningTasks reports it. */
	private static void appIsOpen(Class<? extends Activity> screen) {
		// Replaces the task list with one task whose top activity is the given screen. The base
		// activity is a component outside the app, so only topActivity names the app.
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
		task.topActivity = new ComponentName(app, screen);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Job 11: the alarm posts the reminder when no screen runs, and nothing when one does. */
	@Test
	public void alarmPostsReminderOnlyWhenAppIsClosed() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// An empty intent is enough to make the receiver post the reminder. Its content intent
		// targets NotificationClass, not the splash.
		new AlarmReceiver().onReceive(app, new Intent());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Check Weekly New Designs", shadowOf(notification).getContentTitle().toString());
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentText().toString());
		assertEquals(R.drawable.main, notification.getSmallIcon().getResId());
		assertEquals(NotificationClass.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// cancelAll empties the posted list, so an empty list after the second receive means
		// nothing was posted while an app screen was on top.
		manager.cancelAll();
		appIsOpen(AboutActivity.class);
		new AlarmReceiver().onReceive(app, new Intent());
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	/** Job 12: the tap opens the splash with FROM_NOTIF, which opens the web screen at once. */
	@Test
	public void notificationTapStartsAppStraightIntoWebScreen() {
		// No task list is set here, so the app counts as closed; the tap then starts the splash
		// and finishes itself.
		NotificationClass tap = Robolectric.buildActivity(NotificationClass.class).setup().get();
		Intent splashIntent = shadowOf(tap).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
		assertTrue(tap.isFinishing());

		// Only create runs, yet the web intent is already recorded, so the splash starts it from
		// onCreate without the 2 s wait.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).create().get();
		Intent web = shadowOf(splash).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		// The web screen's back handling reads this extra: backFromNotificationOpensHome shows
		// that with it, back opens the home screen.
		assertTrue(web.getBooleanExtra("FROM_NOTIF", false));
		assertTrue(splash.isFinishing());
	}

	/** Job 12: with a screen of the app open, the tap starts nothing and finishes. */
	@Test
	public void notificationTapWithAppOpenOnlyFinishes() {
		// With the web screen on top of the task, no activity is started, which
		// getNextStartedActivity reports as null.
		appIsOpen(WebviewActivity.class);
		NotificationClass tap = Robolectric.buildActivity(NotificationClass.class).setup().get();
		assertEquals(null, shadowOf(tap).getNextStartedActivity());
		assertTrue(tap.isFinishing());
	}
}
