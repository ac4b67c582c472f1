/*
 * Splash screen that waits 3000 ms after creation, then opens ActivityMain if UserPreferences
 * reports the assistant as already shown, or OnBoardingActivity otherwise, and finishes itself;
 * onDestroy cancels the scheduling Timer.
 */
package es.ua.abilityconnect.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.utils.UserPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplashScreen extends AppCompatActivity {

	private static final long SPLASH_SCREEN_DELAY = 3000;

	/**
	 * Held so that onDestroy can cancel the pending task.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, so the choice is read when the delay
				// ends, not at creation.
				if (UserPreferences.Companion.isShowedAssistant(getApplicationContext())) {
					Intent intent = new Intent().setClass(ActivitySplashScreen.this, ActivityMain.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent().setClass(ActivitySplashScreen.this, OnBoardingActivity.class);
					startActivity(intent);
				}
				ActivitySplashScreen.this.finish();

			}
		};
		timer = new Timer();
		timer.schedule(task, SPLASH_SCREEN_DELAY);
	}

	/**
	 * Leaving the splash (back) before the delay ends cancels the screen it would open.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
