package com.dravilix.battery.level.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import com.dravilix.battery.level.R;
import com.dravilix.battery.level.ui.PreferencesActivity;

/**
 * Service to handle notification.
 * 
 *
 */
public class NotifyService extends Service {
	/** Notification identifier.*/
	private static final int NOTIFICATION = 123;
	
	/** Holds the notification manager instance. */
	private NotificationManager mNM;
	
	/** Hold a tag for the intent using for notification.*/
	public static final String INTENT_NOTIFY = "com.dravilix.battery.level.service.INTENT_NOTIFY";
	
	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class ServiceBinder extends Binder {
		
		/**
		 * This methid return the service instance.
		 * @return NotifyService.
		 */
		NotifyService getService() {
			return NotifyService.this;
		}
	}
	
	/** Instance of PowerManager.WakeLock. */
	private WakeLock wl;

	@Override
	public void onCreate() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and CPU on while held. It is acquired in onCreate, so
		// once per service instance, not once per start, and released in onDestroy.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
		wl.acquire();
		Log.i("NotifyService", "onCreate()");
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);

		// Only intents carrying INTENT_NOTIFY set to true post the notification. START_NOT_STICKY
		// means no null-intent restart reaches here.
		boolean notify = intent.getBooleanExtra(INTENT_NOTIFY, false);

		if(notify){
			showNotification();
		}
		return START_NOT_STICKY; // not restarted after being killed.
	}

	@Override
	public void onDestroy() {
		wl.release();
	}


	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** Hodl the binder instance.*/
	private final IBinder mBinder = new ServiceBinder();

	/**
	 * Shows the battery full notification and stops the service.
	 */
	private void showNotification() {
		CharSequence text = getString(R.string.text_notification);

		// Set the icon, scrolling text and timestamp
		
		// The "Battery Full" string becomes the title, while text serves as both the ticker and
		// the content line.
		CharSequence contentTitle = "Battery Full";
		// Set the info for the views that show in the notification panel.
		Notification notification = new Notification(R.drawable.ic_launcher, text, System.currentTimeMillis());
		Intent intent = new Intent(this, PreferencesActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		notification.setLatestEventInfo(this, contentTitle, text, contentIntent);
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Send the notification.
		mNM.notify(NOTIFICATION, notification);
		// Stops right after posting; the posted notification stays with NotificationManager after
		// the service ends.
		stopSelf();
	}

}
