/*
 * Pauses the service when its broadcast arrives while the device is not charging: scheduled alarms
 * and handler retries are cancelled, and the service is stopped with a Low Battery message.
 */
package com.ralvoto.autofileorganise.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.organising.OrganiseService;

public class LowBatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
            Intent serviceIntent = new Intent(context, OrganiseService.class);
        if (AppUtils.isCharging(context)) {
            return;
        }
        serviceIntent.putExtra("message", "Low Battery");
        OrganiseService.pauseService(context, serviceIntent);
    }
}
