/*
 * Entry screen that forwards to WebviewActivity. With the FROM_NOTIF extra it forwards at once and
 * passes the flag on; otherwise a background thread sleeps 2000 ms and then messages the handler,
 * which starts WebviewActivity and finishes.
 */
package com.cyriria.kcomedynights;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.crownaps.prizebond.R;

public class SplashActivity extends Activity implements Runnable {

	boolean fromNotification = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(SplashActivity.this,
					WebviewActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Back is ignored, so the splash cannot be left during the wait.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		fromNotification = getIntent().getBooleanExtra("FROM_NOTIF", false);
		if (fromNotification) {
			Intent intent = new Intent(SplashActivity.this,
					WebviewActivity.class);
			intent.putExtra("FROM_NOTIF", true);
			startActivity(intent);
			finish();
		} else
			new Thread(this).start();

	}

	@Override
	public void run() {
		try {
			Thread.sleep(2000);
			// The handler was created on the main thread, so the activity switch runs there rather
			// than on this worker thread.
			handler.sendEmptyMessage(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
