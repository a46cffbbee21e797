/*
 * Reacts to power changes. While charging it tries to start the service. Otherwise it pauses the
 * service, cancelling schedules and showing Power Disconnected, but only when the charge-only
 * preference forbids running on battery.
 */
package com.ralvoto.autofileorganise.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.organising.OrganiseService;

public class PowerConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, OrganiseService.class);
        if (AppUtils.isCharging(context)) {
            OrganiseService.startIfAllowed(context, serviceIntent);
            return;
        }
        if (OrganiseService.isAllowedToRun(context)) {
            return;
        }

        serviceIntent.putExtra("message", "Power Disconnected");
        OrganiseService.pauseService(context, serviceIntent);
    }
}
