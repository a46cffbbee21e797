/*
 * Starts the service on the broadcast it receives, subject to the charge, task and already-running
 * checks in startIfAllowed; no showMessage extra is set, so messages default to shown.
 */
package com.ralvoto.autofileorganise.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvoto.autofileorganise.organising.OrganiseService;

public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, OrganiseService.class);
        OrganiseService.startIfAllowed(context, serviceIntent);
    }
}
