/*
 * Sets up the about screen: inflates its layout, makes the layout's toolbar the support action
 * bar, then clears that bar's own title so only the app name shows, in a separate toolbar text
 * view.
 */
package com.cyriria.kcomedynights;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.crownaps.prizebond.R;

/**
 * The about screen, opened from IndexActivity's About button.
 */
public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(null);
		((TextView) findViewById(R.id.toolbar_title)).setText(getResources().getString(R.string.app_name));
	}
}
