package com.quararex.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery state that the update reminders read: batteryStatus holds the battery status
 * (2 = charging), batteryLevel the charge level in percent.
 */
final class BatteryReceiver extends BroadcastReceiver {
    final SndaInput input;

    BatteryReceiver(SndaInput input) {
        this.input = input;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        input.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (scale > 0)
            input.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
    }
}
