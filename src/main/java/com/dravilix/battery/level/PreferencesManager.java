/*
 * Saves and reads one boolean, notification_shown, in the private "pref" file; the battery service
 * uses it so the full-charge alert fires once until the level drops below 100.
 */
package com.dravilix.battery.level;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

	private static final String PREF_NAME = "pref";

	public static void setNotificationShownFlag(Context ctx, boolean level) {
		SharedPreferences sharedPref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean("notification_shown", level);
		// commit() writes synchronously, so the flag is stored before the caller moves on.
		edit.commit();
	}

	public static boolean getNotificationShownFlag(Context ctx) {
		SharedPreferences sharedPref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Defaults to false when never set.
		return sharedPref.getBoolean("notification_shown", false);
	}

}
