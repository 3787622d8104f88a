package com.dravilix.battery.level;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * 
 * Application controller.
 * 
 *
 */

public class ApplicationController extends Application {

	/**
	 * Log or request TAG
	 */
	public static final String LOG_TAG = "KM";

	/**
	 * Property id passed to newTracker when the tracker is first built.
	 */
	private static final String PROPERTY_ID = "UA-00000000-0";


	/**
	 * Stays null until the framework calls onCreate, so getInstance throws before then.
	 */
	private static ApplicationController applicationController = null;

	/**
	 * Called when the application is starting, before any other application objects have been created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Publishes this instance for getInstance, which throws IllegalStateException until this
		// runs.
		applicationController = this;
	}

	/**
	 * 
	 * Gets the singleton instance of the application controller.
	 * 
	 * @return singleton instance of the ApplicationController
	 */
	public static ApplicationController getInstance() {
		checkInstance();
		return applicationController;
	}

	/**
	 * 
	 * Checks the instance.
	 */
	private static void checkInstance() {
		if (applicationController == null)
			throw new IllegalStateException("Application not yet created !");
	}

	/**
	 * Called when the overall system is running low on memory, and would like actively running processes to tighten their belts.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * This method is for use in emulated process environments. It will never be called on a production Android device, where processes are removed by
	 * simply killing them; no user code (including this callback) is executed when doing so.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/** Google analytics tracker. */
	private Tracker tracker;

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * 
	 * @return tracker
	 */
	synchronized public Tracker getTracker() {
		// Built lazily on first call; synchronized, so concurrent first callers share one tracker.
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(0);
			tracker = analytics.newTracker(PROPERTY_ID);
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}
}
