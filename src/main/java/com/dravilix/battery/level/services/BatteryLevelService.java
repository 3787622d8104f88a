package com.dravilix.battery.level.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dravilix.battery.level.BatteryTask;
import com.dravilix.battery.level.PreferencesManager;
import com.dravilix.battery.level.R;

/**
 * Battery level Service.
 * 
 *
 */
public class BatteryLevelService extends Service {

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class ServiceBinder extends Binder {
		BatteryLevelService getService() {
			return BatteryLevelService.this;
		}
	}

	/** Hold the binder. */
	private final IBinder mBinder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		// Registered once per service instance, not once per start command.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mBatInfoReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);

		Log.e("service", "Service STarted");

		return START_STICKY; // run until explicitly stopped.
	}

	/**
	 * Battery info broadcast receiver.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				// A missing extra reads as 0, which counts as not full and clears the shown flag.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

				// ACTION_BATTERY_CHANGED keeps arriving while full. The flag limits the alert to
				// once per reach of 100 and is reset only by a reading below 100.
				if (level >= 100) {
					if (!PreferencesManager.getNotificationShownFlag(getBaseContext())) {
						notifyUser();
						// Set after notifyUser, so if it throws, the flag stays false and the next
						// broadcast tries again.
						PreferencesManager.setNotificationShownFlag(getBaseContext(), true);
					}

				}
				if (level < 100) {
					PreferencesManager.setNotificationShownFlag(getBaseContext(), false);
				}

				@SuppressWarnings("unused")
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

			} catch (Exception e) {
				Log.v("TAG", "Battery Info Error");
			}
		}

		/**
		 * This method will notify user.
		 */
		private void notifyUser() {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BatteryLevelService.this);
			// Master switch. When it is off nothing fires, but the caller still sets the shown
			// flag.
			boolean enabled = sp.getBoolean(getString(R.string.enable), false);
			if (enabled) {
				boolean isVibrate = sp.getBoolean(getString(R.string.vibrate), false);
				boolean isNotification = sp.getBoolean(getString(R.string.notification), false);
				boolean isSound = sp.getBoolean(getString(R.string.play_tone), false);
				Runnable task = new BatteryTask(getApplicationContext(), isVibrate, isNotification, isSound);
				// Runs synchronously on the receiver's thread; only sound playback moves to
				// another thread.
				task.run();
			}
		}

	};

}
