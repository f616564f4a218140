/*
 * Main menu screen hosting the banner, the navigation buttons and the weekly notification setting.
 * onCreate builds an AdManager, loads the stored setting into alarmEnabled, shows the disclaimer
 * once and re-arms the alarm when it is enabled; onResume and onPause forward to the AdManager.
 * alarmEnabled holds the choice being edited in the settings dialog and is saved to
 * AlarmPreferences only when Ok changes it, while Cancel restores it. scheduleAlarm and
 * cancelAlarm build the same broadcast PendingIntent for AlarmReceiver, keyed by
 * AppConfig.versionCode, which is how the cancel finds the alarm that the schedule set.
 */
package com.cyriria.kcomedynights;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crownaps.prizebond.R;
import com.cyriria.prefs.AlarmPreferences;
import com.cyriria.helper.AdManager;
import com.cyriria.helper.AlarmReceiver;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class IndexActivity extends AppCompatActivity {

	AlarmPreferences alarmPrefs;
	/**
	 * Pending on/off choice; list index 0 is ON and 1 is OFF.
	 */
	boolean alarmEnabled = false;
	AlertDialog settingsDialog;
	AdManager adManager;

	/**
	 * onCreate calls this only while the stored disclaimer flag is unset, and sets the flag first.
	 */
	private void showDisclaimer() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_scroll_textview, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Disclaimer");
		builder.setView(view);
		builder.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void showNotificationSettings() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Weekly Designs Notification");
		String[] strArray = { "ON", "OFF" };
		// Not cancelable, so the dialog can only be closed with Ok or Cancel, and each of them
		// settles alarmEnabled.
		builder.setCancelable(false);
		builder.setSingleChoiceItems(strArray, (alarmEnabled ? 0 : 1),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only updates the field; nothing is saved or scheduled until Ok.
						alarmEnabled = (which == 0);
					}
				});

		builder.setPositiveButton("Ok", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the choice is unchanged, Ok does nothing and any existing alarm stays as it
				// was.
				if (alarmPrefs.isNotificationEnabled() != alarmEnabled) {
					alarmPrefs.setNotificationEnabled(alarmEnabled);
					if (alarmEnabled) {
						// Cancelling before scheduling leaves one alarm, which starts at the newly
						// computed Saturday.
						cancelAlarm();
						scheduleAlarm();
					} else {
						cancelAlarm();
					}
				}
			}
		});
		builder.setNegativeButton("Cancel", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Discards the unsaved choice, so the next dialog opens on the stored setting.
				alarmEnabled = alarmPrefs.isNotificationEnabled();
			}
		});
		settingsDialog = builder.create();
		settingsDialog.show();
	}

	/**
	 * Targets Saturday at 9:00 AM this week. HOUR is the 12-hour field, so AM_PM fixes it to
	 * morning.
	 */
	public Calendar nextAlarmTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		cal.set(Calendar.HOUR, 9);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.AM_PM, Calendar.AM);

		long now = System.currentTimeMillis();
		long alarmTime = cal.getTimeInMillis();
		// Example: on a Saturday at 10:00 AM, cal falls on 9:00 AM that same day, which is earlier
		// than now, so it is pushed to the following Saturday; on a Wednesday at 8:00 AM the
		// coming Saturday is kept.
		if (now > alarmTime) {
			// If that time has already passed, it moves a week later, onto next Saturday at 9:00 AM.
			cal.setTimeInMillis(cal.getTimeInMillis() + 7 * AlarmManager.INTERVAL_DAY);
		}
		return cal;
	}

	public void scheduleAlarm() {
		Calendar cal = nextAlarmTime();

		// The intent and request code must match those in cancelAlarm so that both refer to the
		// same PendingIntent.
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				AppConfig.versionCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP below uses the wall-clock time from cal and wakes the device when the alarm
		// fires.
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Repeats every week from the computed start.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis(), 7 * AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	public void cancelAlarm() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this,
				AppConfig.versionCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		// Also cancels the PendingIntent itself, so the next getBroadcast with the same key
		// creates a fresh one.
		sender.cancel();
	}

	public void onClickAbout(View v) {

		startActivity(new Intent(this, AboutActivity.class));
	}

	public void onClickFunnyVideo(View v) {
		startActivity(new Intent(this, WebviewActivity.class));
	}

	public void onClickMoreApps(View v) {
		startActivity(new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
	}

	public void onClickShare(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText);
		// The chooser makes the user pick the target app each time.
		startActivity(Intent.createChooser(intent, "Share via"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);

			// Clears the default title; the custom toolbar_title view shows the app name instead.
			getSupportActionBar().setTitle(null);

			TextView title = (TextView) findViewById(R.id.toolbar_title);
			title.setText(getResources().getString(R.string.app_name));
		}

		AdView adView = (AdView) findViewById(R.id.adView);
		// Stays hidden until the AdManager listener reports a loaded ad.
		adView.setVisibility(View.GONE);
		// Constructing AdManager already sends the first banner request.
		adManager = new AdManager(IndexActivity.this, adView);
		alarmPrefs = new AlarmPreferences(this);
		alarmEnabled = alarmPrefs.isNotificationEnabled();
		if (!alarmPrefs.isDisclaimerShown()) {
			alarmPrefs.setDisclaimerShown();
			showDisclaimer();
		}
		if (alarmEnabled) {
			// Runs on each create while the setting is on, replacing any alarm with one that
			// starts at the next Saturday 9:00 AM.
			cancelAlarm();
			scheduleAlarm();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			showNotificationSettings();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops banner activity and any pending retry while the screen is hidden.
		adManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the banner, and reloads it if the last attempt failed.
		adManager.start();
	}

}
