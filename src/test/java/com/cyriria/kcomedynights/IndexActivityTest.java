/*
 * Robolectric tests for the home screen: where its buttons lead, the ad banner's retries while the
 * network is switched by WebviewActivityTest.setOnline, the once-only disclaimer, the notification
 * settings dialog with the weekly alarm it schedules, and the alarm time calculation. Clicks
 * become recorded intents that the tests inspect rather than follow, and an activity is built from
 * such an intent only where its own screen must be checked. Each test runs in a fresh application,
 * so preferences and scheduled alarms start empty; disclaimerShowsOnce and the alarm counts rely
 * on that.
 */
package com.cyriria.kcomedynights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.crownaps.prizebond.R;
import com.cyriria.helper.AlarmReceiver;
import com.cyriria.prefs.AlarmPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	/**
	 * Clicks the view, then takes the next intent Robolectric recorded as started from the
	 * activity, or null if the click started none; each call removes that intent from the queue,
	 * so consecutive clicks are read one by one.
	 */
	private static Intent clickAndGetStarted(IndexActivity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Reads every alarm held by the shadow AlarmManager of the application, so alarms set by any
	 * activity instance are seen, not just those of the one under test.
	 */
	private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Job 8 and 13: the title, the Settings menu and the four buttons; About shows its text. */
	@Test
	public void homeScreenButtonsOpenTheirTargets() {
		// setup runs the whole create-to-resume sequence; idling the main looper afterwards runs
		// any posted work before the toolbar title and its menu are read.
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.app_name),
				((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
		assertNotNull(((Toolbar) activity.findViewById(R.id.action_bar_toolbar)).getMenu()
				.findItem(R.id.action_settings));

		assertEquals(WebviewActivity.class.getName(),
				clickAndGetStarted(activity, R.id.btn_funny_video).getComponent().getClassName());
		// More apps opens a view intent rather than an app component, so only its action and the
		// host of its data are checked.
		Intent store = clickAndGetStarted(activity, R.id.btn_more_apps);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("play.google.com", store.getData().getHost());
		// Share wraps the send intent in a chooser, so the subject and text are read from the
		// intent stored under EXTRA_INTENT, not from the chooser itself.
		Intent chooser = clickAndGetStarted(activity, R.id.btn_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(AppConfig.shareTitle, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(AppConfig.shareText, share.getStringExtra(Intent.EXTRA_TEXT));

		Intent about = clickAndGetStarted(activity, R.id.btn_about);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// Robolectric does not start the recorded activity on its own, so the intent is replayed
		// into a new AboutActivity to check its about text and title.
		AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals(aboutActivity.getString(R.string.about_text),
				((TextView) aboutActivity.findViewById(R.id.tv_about)).getText().toString());
		assertEquals(aboutActivity.getString(R.string.app_name),
				((TextView) aboutActivity.findViewById(R.id.toolbar_title)).getText().toString());
	}

	/** Job 7: the banner shows once loaded; offline it stays hidden and retries every 3 s, not while paused. */
	@Test
	public void bannerRetriesUntilOnline() {
		// After create alone, no load has been answered yet, so the banner is still GONE.
		ActivityController<IndexActivity> online = Robolectric.buildActivity(IndexActivity.class).create();
		assertEquals(View.GONE, online.get().findViewById(R.id.adView).getVisibility());
		// The network is connected by default here; the stub AdRequest answers the load on the
		// main looper with a fill, and the idle runs that answer and makes the banner visible.
		online.start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, online.get().findViewById(R.id.adView).getVisibility());

		// Offline, each load the stub answers fails, so 30 s of looper time with retries still
		// leaves the banner GONE.
		WebviewActivityTest.setOnline(false);
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
		View banner = controller.get().findViewById(R.id.adView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(View.GONE, banner.getVisibility());

		// No retry runs while paused, so going online has no effect during 30 s of paused looper
		// time.
		controller.pause();
		WebviewActivityTest.setOnline(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(View.GONE, banner.getVisibility());

		// Resumed while offline, the first load to fill is the retry due 3 s after resume: at 2999
		// ms the banner is still GONE, and one more ms reaches the retry, whose load is answered
		// in the same idle.
		WebviewActivityTest.setOnline(false);
		controller.resume();
		WebviewActivityTest.setOnline(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
		assertEquals(View.GONE, banner.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Resuming while already online shows the banner after a plain idle with no clock advance,
		// without waiting for the 3 s retry that the offline resume above needed.
		WebviewActivityTest.setOnline(false);
		controller = Robolectric.buildActivity(IndexActivity.class).setup();
		banner = controller.get().findViewById(R.id.adView);
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause();
		WebviewActivityTest.setOnline(true);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	/** Job 9: the disclaimer shows on the first launch only. */
	@Test
	public void disclaimerShowsOnce() {
		// The first launch finds the flag unset, shows the dialog and stores the flag; the flag is
		// read back through a new AlarmPreferences on the same context.
		IndexActivity first = Robolectric.buildActivity(IndexActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Disclaimer", shadowOf(dialog).getTitle().toString());
		assertNotNull(shadowOf(dialog).getView().findViewById(R.id.tv_disclaimer));
		assertTrue(new AlarmPreferences(first).isDisclaimerShown());

		// reset clears the latest dialog, so null after the second launch means no dialog was
		// built at all, because the flag persisted within this test.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(IndexActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Job 10: the alarm is on by default; Ok saves a change and (un)schedules it, Cancel drops the choice. */
	@Test
	public void notificationSettingsScheduleAndCancelTheAlarm() {
		// Two launches still leave one alarm, so a second scheduling replaces the first rather
		// than adding a second.
		Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(1, alarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		// The trigger time must equal nextAlarmTime computed now, the repeat must be seven days,
		// and the pending intent must target AlarmReceiver.
		assertEquals(activity.nextAlarmTime().getTimeInMillis(), alarm.getTriggerAtMs());
		assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// The assertions read item 1 as off: with Ok, false is saved and the alarm is canceled.
		chooseInSettings(activity, 1, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new AlarmPreferences(activity).isNotificationEnabled());
		assertTrue(alarms().isEmpty());

		// Item 0 with Cancel saves nothing and schedules nothing, and the activity's alarmEnabled
		// field is back to false, so the unconfirmed choice is dropped.
		chooseInSettings(activity, 0, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(new AlarmPreferences(activity).isNotificationEnabled());
		assertTrue(alarms().isEmpty());
		assertFalse(activity.alarmEnabled);

		// Item 0 with Ok turns the reminder back on, which saves true and schedules one alarm
		// again.
		chooseInSettings(activity, 0, DialogInterface.BUTTON_POSITIVE);
		assertTrue(new AlarmPreferences(activity).isNotificationEnabled());
		assertEquals(1, alarms().size());
	}

	/**
	 * Opens Settings from the menu, picks a list item by index in the dialog the activity keeps in
	 * settingsDialog, presses one dialog button, then idles so posted work finishes before the
	 * assertions.
	 */
	private static void chooseInSettings(IndexActivity activity, int item, int button) {
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		AlertDialog dialog = activity.settingsDialog;
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** nextAlarmTime: Saturday 9:00 of this week, or a week later once that has passed. */
	@Test
	public void nextAlarmTimeIsSaturdayMorningOrAWeekLater() {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Calendar next = activity.nextAlarmTime();
		// The expected time is built separately: setting DAY_OF_WEEK stays within the current week
		// as the locale defines it, so for example on a Sunday, in a week starting on Sunday,
		// Saturday 9:00 is six days ahead and nothing is added.
		Calendar saturday = Calendar.getInstance();
		saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		saturday.set(Calendar.HOUR_OF_DAY, 9);
		saturday.set(Calendar.MINUTE, 0);
		saturday.set(Calendar.SECOND, 0);
		saturday.set(Calendar.MILLISECOND, 0);
		// Once that Saturday 9:00 has passed, the expected time moves one week later, as
		// nextAlarmTime must do.
		long passed = System.currentTimeMillis() > saturday.getTimeInMillis() ? 7 * AlarmManager.INTERVAL_DAY : 0;
		assertEquals(saturday.getTimeInMillis() + passed, next.getTimeInMillis());
	}
}
