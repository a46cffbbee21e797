/*
 * Starts the service when a scheduled alarm fires, passing on whether its start and pause messages
 * may be shown, which is true when the alarm carries no flag.
 */
package com.ralvoto.autofileorganise.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvoto.autofileorganise.organising.OrganiseService;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, OrganiseService.class);
        serviceIntent.putExtra("showMessage", intent.getBooleanExtra("showMessage", true));
        OrganiseService.startIfAllowed(context, serviceIntent);
    }
}
