package com.cyriria.kcomedynights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.crownaps.prizebond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartAndNotificationTest {

	/** Job 1: the manifest's launcher is the splash, which opens the web screen after 2 s. */
	@Test
	public void launcherSplashOpensWebScreenAfterTwoSeconds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		Activity splash = controller.get();
		assertEquals(SplashActivity.class, splash.getClass());

		splash.onBackPressed();
		assertTrue(!splash.isFinishing());

		Intent next = null;
		long end = System.currentTimeMillis() + 5000;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, next).setup().get();
		assertEquals(app.getString(R.string.app_name),
				((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
	}
}
