/*
 * Plays Android's part for the app under Robolectric, both as static helpers that BatteryLevelTest
 * calls and as its own start() run, which reads -Dtick and -Dlevels and prints what happened. The
 * usual order is open(), then tap() for each box, then runServices(), then battery() for each
 * level, with results read through notifications(), tones() and the shadow vibrator. Two pieces of
 * state are shared: the shadow application's queue of started services, which runServices()
 * drains, and the static players list, which the listener installed by open() fills and tones()
 * empties. Every step idles the main looper so posted work finishes before the next step.
 */
package com.dravilix.battery.level;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * The app's start: Robolectric is its host. This class plays Android's part and no more: it opens
 * the launcher's activity, taps the boxes named in -Dtick, sends each battery level in -Dlevels as
 * the system does, runs the services that the app starts, and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Media players that the app created, as the host's decoder sees them. */
	static final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the activity that the manifest's launcher filter names, as the launcher does. */
	static PreferenceActivity open() throws Exception {
		// The host's decoder: every sound resource lasts 400 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		// The list is static and outlives a single launch, so it is emptied before the listener
		// starts adding to it.
		players.clear();
		// The app may create players on its own sound thread while tones() iterates on the test
		// thread; the copy-on-write list lets both happen without a
		// ConcurrentModificationException.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Resolves the MAIN/LAUNCHER activity from the manifest; if there is no such activity the
		// result is null, and the next line fails.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume and makes it visible, as a
		// real launch does.
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		// Runs the work the activity posted, such as the service start, before callers look at the
		// results.
		shadowOf(Looper.getMainLooper()).idle();
		// Callers rely on a preference screen; any other launcher activity fails this cast.
		return (PreferenceActivity) activity;
	}

	/** Taps the preference keyed key on the screen, as a finger would. */
	static void tap(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Every row is checked, so a key on two rows would be tapped twice, and a key on no
			// row is skipped silently. Each row is assumed to hold a Preference, and the position
			// doubles as the item id.
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		// Lets the click's work, such as saving the box and any service start, finish before the
		// next tap.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs each service that the app asked to start, and gives the last. */
	static Service runServices() throws Exception {
		Service last = null;
		Intent next;
		// The loop rechecks the queue, so a service started while another was being built is run
		// too. Each service gets a single start command with flags 0 and start id 1.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			last = Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next)
					.create().startCommand(0, 1).get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Null when no service was queued.
		return last;
	}

	/** Sends ACTION_BATTERY_CHANGED as the system does, EXTRA_LEVEL set unless level is null. */
	static Service battery(Integer level) throws Exception {
		Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// With level null the intent has no EXTRA_LEVEL, so the app sees a battery change with the
		// level missing.
		if (level != null) {
			changed.putExtra(BatteryManager.EXTRA_LEVEL, level);
		}
		// Sent sticky, as the system does, so a receiver registered later still gets the last
		// state from registerReceiver.
		app().sendStickyBroadcast(changed);
		shadowOf(Looper.getMainLooper()).idle();
		// Services started by the broadcast run now; the last one built is returned for checks
		// such as its wake lock.
		return runServices();
	}

	/** The tones started since the last call: waits up to a second for the app's sound thread. */
	static int tones() throws Exception {
		int started = 0;
		// Polls every 20 ms, at most 50 times, about one second in all, and stops at the first
		// poll that sees a started player. If a tone starts after 50 ms, the third poll counts it
		// and the loop ends.
		for (int wait = 0; wait < 50 && started == 0; wait++) {
			Thread.sleep(20);
			for (ShadowMediaPlayer player : players) {
				if (player.getState() == ShadowMediaPlayer.State.STARTED) {
					started++;
				}
			}
		}
		// Emptying the list makes the next call count only players created after this one.
		players.clear();
		return started;
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void start() throws Exception {
		PreferenceActivity activity = open();
		// Splitting an empty property gives one empty string, which the isEmpty check skips.
		for (String key : System.getProperty("tick", "").split(",")) {
			if (!key.isEmpty()) {
				tap(activity, key);
			}
		}
		System.out.println("Settings screen:");
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			Preference pref = (Preference) list.getItemAtPosition(i);
			System.out.println("  " + pref.getTitle() + (pref instanceof CheckBoxPreference ? " [" + (((CheckBoxPreference) pref).isChecked() ? "x" : " ") + "]" : ""));
		}
		// Services run only after the ticks, so they start with the chosen settings.
		runServices();
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		for (String level : System.getProperty("levels", "").split(",")) {
			if (level.isEmpty()) {
				continue;
			}
			// A snapshot taken before the broadcast, so only notifications the broadcast added get
			// printed.
			List<Notification> shown = notifications();
			// A level that isn't an integer throws NumberFormatException here.
			battery(Integer.valueOf(level));
			System.out.println("Battery at " + level + "%:");
			for (Notification n : notifications()) {
				if (shown.contains(n)) {
					continue;
				}
				Intent tap = shadowOf(n.contentIntent).getSavedIntent();
				System.out.println("  notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (tap opens "
						+ app().getPackageManager().resolveActivity(tap, 0).activityInfo.name + ")");
			}
			// The idleFor at the end of the previous pass ended that level's vibration, so this
			// reports only vibration started at this level.
			if (shadowOf(vibrator).isVibrating()) {
				System.out.println("  vibration " + shadowOf(vibrator).getMilliseconds() + " ms");
			}
			for (int tone = tones(); tone > 0; tone--) {
				System.out.println("  tone R.raw.timerdone started");
			}
			// Time goes on: the vibration and the tone end.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}
}
