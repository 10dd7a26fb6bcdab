/*
 * Runs as WorkManager work: it reads the last known position through MapUtility and saves the
 * latitude and longitude as strings.
 */
package com.torrilia.flightboard.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torrilia.flightboard.utils.fetchLocation.MapUtility;

// Refreshes the position that AirportDetailsActivity saved, under the same keys.
public class MyWorker extends Worker {

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        double[] latLng = new MapUtility().getCurrentLatLong(getApplicationContext());
        // With no known position, the saved values stay as they were.
        if (latLng != null) {
            SharedPrefUtil.getInstance().saveString("lat", String.valueOf(latLng[0]));
            SharedPrefUtil.getInstance().saveString("lag", String.valueOf(latLng[1]));
        }
        // Reported as success either way, so WorkManager does not retry this run.
        return Result.success();
    }
}
