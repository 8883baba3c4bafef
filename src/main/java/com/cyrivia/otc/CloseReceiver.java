/*
 * Finishes the activity it is registered with when a matching broadcast arrives. A context that is
 * not an Activity does nothing.
 */
package com.cyrivia.otc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the activity it was registered with.
 */
public class CloseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
