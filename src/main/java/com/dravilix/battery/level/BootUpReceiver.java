package com.dravilix.battery.level;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravilix.battery.level.services.BatteryLevelService;

/**
 * 
 * Broadcast receiver for handling system broadcast intents during reboot.
 * 
 *
 */
public class BootUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// Starts the battery monitor at boot; the service registers its battery receiver once, when
		// it is created.
		Intent myService = new Intent(context, BatteryLevelService.class);
		context.startService(myService);
	}
}
