package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics library, which no registry here serves: no analytics service is
 * reached; each tracker sends its hits to the log.
 */
public class GoogleAnalytics {

	/** Log level below which the logger keeps quiet. */
	public static class Logger {
		private int level;

		public void setLogLevel(int level) {
			this.level = level;
		}
	}

	private static GoogleAnalytics instance;

	private final Logger logger = new Logger();

	/**
	 * The context is ignored in this stub, while the library's getInstance ties its singleton to
	 * the app's context.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String propertyId) {
		if (logger.level <= Log.INFO) {
			Log.i("GoogleAnalytics", "new tracker " + propertyId);
		}
		return new Tracker(propertyId);
	}
}
