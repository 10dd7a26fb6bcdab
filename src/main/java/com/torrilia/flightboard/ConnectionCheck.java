/*
 * Reports whether the given Context's ConnectivityManager has an active network that is connected.
 */
package com.torrilia.flightboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionCheck {

    private final Context context;

    public ConnectionCheck(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network (null) counts as offline, and so does a network that is still
        // connecting.
        return network != null && network.isConnected();
    }
}
