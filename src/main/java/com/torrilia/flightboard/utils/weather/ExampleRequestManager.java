/*
 * Process-wide singleton that owns one started Volley RequestQueue, with a disk cache under the
 * app's cache directory and HttpURLConnection as the network stack; requests added here run on
 * Volley's own threads.
 */
package com.torrilia.flightboard.utils.weather;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class ExampleRequestManager {

    private static ExampleRequestManager instance;
    private final RequestQueue requestQueue;

    private ExampleRequestManager(Context context) {
        // Built by hand: Volley.newRequestQueue needs AndroidHttpClient, which newer platforms lack.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized ExampleRequestManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so no activity is held,
            // and later calls ignore their argument.
            instance = new ExampleRequestManager(context.getApplicationContext());
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
