package com.dravilix.battery.level;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.dravilix.battery.level.services.NotifyService;

/**
 * Class to hold battery task.
 * 
 *
 */
public class BatteryTask implements Runnable {

	/** To hold the vibrate enable flag. */
	private boolean vibrate;
	
	/** To hold the notification enable flag. */
	private boolean notification;
	
	/** To hold the sound enable flag. */
	private boolean sound;
	
	/** To hold the vibrator service instance.*/
	private Vibrator vibrator;
	
	/** To hold the media player instance.  */
	private MediaPlayer mp;
	
	/** To hold the context instance. */
	private final Context context;
	
	/**
	 * Constructor.
	 * @param applicationContext vareiable to hold Application Context.
	 * @param isVibrate vareiable to hold isVibrate.
	 * @param isNotification vareiable to hold isNotification.
	 * @param isSound vareiable to hold isSound.
	 */
	public BatteryTask(Context applicationContext, boolean isVibrate, boolean isNotification, boolean isSound) {
		this.context = applicationContext;
		this.vibrate = isVibrate;
		this.notification = isNotification;
		this.sound = isSound;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void run() {
		// Each enabled channel fires on its own. Sound plays on a separate thread and the
		// notification is a service start, so run() returns without waiting for either.
		if (this.sound) {
			playSound(R.raw.timerdone, false);
		}
		if (this.notification) {
			Intent notifyService = new Intent(context, NotifyService.class);
			notifyService.putExtra(NotifyService.INTENT_NOTIFY, true);
			context.startService(notifyService);
		}
		if (this.vibrate) {
			try {
				// Vibrator exceptions are caught and printed so they never escape run().
				vibrator.vibrate(999L); //in milliseconds
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	* This method will play sound.
	*
	* @param mediaFile the resource id of the sound file we want to play
	* @param background true if we want to play indefinitely, false otherwise
	*/
	private void playSound(final int mediaFile, boolean background) {
		// The looping branch reuses mp, creating it only when null; setLooping(true) keeps it
		// playing until it is stopped.
		if (background) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						
						if (mp == null) {
							mp = MediaPlayer.create(context, mediaFile);
						}
						mp.start();
						mp.setLooping(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		} else {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A new player on each call, not stored in mp, released once it completes.
						MediaPlayer mPlayer = MediaPlayer.create(context, mediaFile);
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}

}
