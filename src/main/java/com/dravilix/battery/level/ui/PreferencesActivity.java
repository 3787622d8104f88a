/*
 * Builds the settings screen from R.xml.prefs, starts the battery monitor service, wires the share
 * entry to a system chooser, logs a screen view to analytics and shows an ad when one is ready.
 * The preference listener is registered in onCreate and removed in onDestroy.
 */
package com.dravilix.battery.level.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravilix.battery.level.ApplicationController;
import com.dravilix.battery.level.R;
import com.dravilix.battery.level.services.BatteryLevelService;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, DialogInterface.OnDismissListener {
	/** Constant to hold settings key.*/
	public static final String PREF_SETTINGS_KEY = "settings_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs);

		Intent myService = new Intent(this, BatteryLevelService.class);
		// Starts the monitor each time this screen is created; a service already running keeps its
		// one battery receiver.
		startService(myService);

		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// The share key must exist in R.xml.prefs; otherwise findPreference returns null and the
		// next line throws.
		Preference sharePref = findPreference(getString(R.string.share));
		sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String shareMsg = getString(R.string.share_text);
				String shareSub = getString(R.string.sharesub_text);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// After a task reset, the share screen is cleared from this app's task.
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
				startActivity(Intent.createChooser(shareIntent, "How do you want to share?"));
				// Returning true marks the click as handled.
				return true;
			}
		});
		// The cast needs ApplicationController to be the app's Application class; getTracker
		// builds the tracker on first use.
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("PreferencesActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// When an ad is ready, Back shows it and closes this screen, consuming the key;
			// otherwise Back falls through to the default handling.
			if (AdMobManager.isReady(getApplication())) {
				AdMobManager.show();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

}
