/*
 * A Service that offers no binding, since onBind returns null.
 */
package com.torrilia.flightboard.airportTracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TrackingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
