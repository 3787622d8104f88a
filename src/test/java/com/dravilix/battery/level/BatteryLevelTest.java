/*
 * Drives the app through Launch's static helpers and checks what Android would see. open() starts
 * the launcher activity, tap() ticks preferences by their string-resource keys, runServices()
 * builds every queued service, and battery(level) sends a battery broadcast and then runs whatever
 * services it started. Results are read from Robolectric shadows: the notification manager, the
 * vibrator, wake locks, the log and Launch.players. open() must come first in each test, because
 * it installs the media player listener that tones() reads and it clears that shared list.
 */
package com.dravilix.battery.level;

import static com.dravilix.battery.level.Launch.app;
import static com.dravilix.battery.level.Launch.battery;
import static com.dravilix.battery.level.Launch.notifications;
import static com.dravilix.battery.level.Launch.open;
import static com.dravilix.battery.level.Launch.runServices;
import static com.dravilix.battery.level.Launch.tap;
import static com.dravilix.battery.level.Launch.tones;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.dravilix.battery.level.services.BatteryLevelService;
import com.dravilix.battery.level.services.NotifyService;
import com.dravilix.battery.level.ui.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** Each job of the app, run from its manifest under Robolectric as Launch runs it. */
@RunWith(RobolectricTestRunner.class)
public class BatteryLevelTest {

	/** Opens the settings screen, taps the preferences keyed by these strings and runs the services started. */
	private PreferencesActivity openTapping(int... keys) throws Exception {
		// open() comes before any tap, so the player listener is in place and the launch has
		// already queued BatteryLevelService. The taps then run before runServices, so each
		// service built sees the ticked settings.
		PreferencesActivity activity = (PreferencesActivity) open();
		for (int key : keys) {
			tap(activity, app().getString(key));
		}
		runServices();
		return activity;
	}

	/**
	 * Reads the shadow vibrator, which stays true until the main looper's clock passes the
	 * vibration length; these tests never advance that clock.
	 */
	private boolean vibrating() {
		return shadowOf((Vibrator) app().getSystemService(Vibrator.class)).isVibrating();
	}

	@Test
	public void launchOpensSettingsStartsMonitorAndSendsScreenView() throws Exception {
		PreferenceActivity activity = open();
		ListView list = activity.getListView();
		// Five rows, matching the five keys the tests tap: enable, vibrate, notification,
		// play_tone and share.
		assertEquals(5, list.getCount());
		// getNextStartedService pops the queue, so a later runServices in the same test would no
		// longer see this start.
		assertEquals(BatteryLevelService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		// The Tracker stub logs each hit with its fields, so the first line under this tag shows a
		// hit was sent with screen name PreferencesActivity; with no hit, get(0) throws.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("cd=PreferencesActivity"));
	}

	@Test
	public void tickingStoresUnderTheKeysTheServiceReads() throws Exception {
		// The taps go by string resource while the reads below use literal keys, so this fails if
		// a resource text drifts from the key the service reads. The default false also fails any
		// key that was never stored.
		openTapping(R.string.enable, R.string.vibrate, R.string.notification, R.string.play_tone);
		for (String key : new String[] { "enable", "vibrate", "notification", "play_tone" }) {
			assertTrue(key, PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(key, false));
		}
	}

	@Test
	public void shareOpensChooserForPlainText() throws Exception {
		PreferencesActivity activity = openTapping(R.string.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(app().getString(R.string.sharesub_text), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app().getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backWithNoAdReadyFinishes() throws Exception {
		PreferenceActivity activity = open();
		// Android's Activity acts on back at key up after tracking the key down, so both events
		// are sent. The ad stub is never ready, and the test expects the screen to finish.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bootStartsMonitor() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The manifest receiver runs on the main looper, so the looper must idle before the
		// started service can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BatteryLevelService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void fullAlertsOncePerChargeAndBelowFullOrNoLevelClearsTheFlag() throws Exception {
		openTapping(R.string.enable, R.string.notification);
		// Trace: 95 posts nothing; 100 posts a notification and sets the shown flag; a second 100
		// posts nothing new; 99 clears the flag; 100 then posts a new object; an intent without
		// EXTRA_LEVEL clears the flag as well.
		battery(95);
		assertEquals(0, notifications().size());
		battery(100);
		Notification first = notifications().get(0);
		battery(100);
		// The same object still at index 0 means nothing was posted again for that alert.
		assertSame(first, notifications().get(0));
		battery(99);
		battery(100);
		assertNotSame(first, notifications().get(0));
		battery(null);
		assertFalse(PreferencesManager.getNotificationShownFlag(app()));
	}

	@Test
	public void switchOffAlertsNothingButSetsTheFlag() throws Exception {
		// enable is left unticked, so the switch is off although the three alert boxes are on. The
		// flag is still set, as if the alert had been shown.
		openTapping(R.string.vibrate, R.string.notification, R.string.play_tone);
		battery(100);
		assertEquals(0, notifications().size());
		assertFalse(vibrating());
		assertEquals(0, tones());
		assertTrue(PreferencesManager.getNotificationShownFlag(app()));
	}

	@Test
	public void notificationTapOpensSettingsAndServiceStopsReleasingItsWakeLock() throws Exception {
		openTapping(R.string.enable, R.string.notification);
		// battery returns the last service that the broadcast caused to be built.
		Service service = battery(100);
		Notification posted = notifications().get(0);
		// The title is compared with a literal and the text with a string resource.
		assertEquals("Battery Full", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app().getString(R.string.text_notification), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotEquals(0, posted.flags & Notification.FLAG_AUTO_CANCEL);
		// getSavedIntent gives the intent that the PendingIntent wraps; resolving it through the
		// package manager checks that it reaches the settings screen.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(PreferencesActivity.class.getName(), app().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Robolectric records stopSelf but never destroys the service, so onDestroy is called by
		// hand to check that it releases the wake lock.
		assertTrue(shadowOf(service).isStoppedBySelf());
		service.onDestroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(vibrating());
		assertEquals(0, tones());
	}

	@Test
	public void notifyServicePostsNothingWithoutItsExtra() {
		// Built directly with a bare intent, flags 0 and start id 1, rather than through
		// battery(), so no extra is set at all.
		Robolectric.buildService(NotifyService.class, new Intent(app(), NotifyService.class)).create().startCommand(0, 1);
		assertEquals(0, notifications().size());
	}

	@Test
	public void vibrationAloneLasts999Ms() throws Exception {
		openTapping(R.string.enable, R.string.vibrate);
		battery(100);
		// The milliseconds passed to the vibrator, as the shadow recorded them.
		assertEquals(999, shadowOf((Vibrator) app().getSystemService(Vibrator.class)).getMilliseconds());
		assertTrue(vibrating());
		assertEquals(0, notifications().size());
		assertEquals(0, tones());
	}

	@Test
	public void toneAlonePlaysTimerdone() throws Exception {
		openTapping(R.string.enable, R.string.play_tone);
		battery(100);
		// tones() polls for up to a second, because the app starts the tone on its own thread.
		assertEquals(1, tones());
		assertEquals(0, notifications().size());
		assertFalse(vibrating());
	}

	@Test
	public void applicationControllerIsTheRunningAppWithOneTracker() {
		ApplicationController controller = ApplicationController.getInstance();
		// getInstance gives the Application object Robolectric created from the manifest, and
		// getTracker hands back the same tracker on every call.
		assertSame(app(), controller);
		assertSame(controller.getTracker(), controller.getTracker());
	}
}
