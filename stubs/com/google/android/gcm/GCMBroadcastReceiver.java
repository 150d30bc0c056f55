/*
 * Stand-in for the old GCM client library (com.google.android.gcm), which no registry serves;
 * Google's push service itself is not rebuilt. Written from this app's callers.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The manifest's receiver for the push actions: starts <package>.GCMIntentService with the intent.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
