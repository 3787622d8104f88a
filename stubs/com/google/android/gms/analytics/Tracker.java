package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics tracker: a hit goes to the log with the fields it carries.
 */
public class Tracker {

	private final Map<String, String> fields = new TreeMap<String, String>();

	Tracker(String propertyId) {
		fields.put("tid", propertyId);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		fields.put("adid", String.valueOf(enabled));
	}

	public void setScreenName(String screenName) {
		fields.put("cd", screenName);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new TreeMap<String, String>(fields);
		sent.putAll(hit);
		Log.i("Tracker", "hit " + sent);
	}
}
