/*
 * Reads one airport from a properties file and opens AirportDetailsActivity on it while a local
 * weather server listens on weather_url's port. It waits for the temperature and then prints the
 * title, the text fields, the icons, whether the layout is visible and the latest toast. It
 * asserts nothing, so it only reports what the screen shows.
 */
package com.torrilia.flightboard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrilia.flightboard.activity.AirportDetailsActivity;
import com.torrilia.flightboard.model.AirportDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import java.util.stream.Stream;

import weatherservice.WeatherServer;

// Starts the airport screen in Robolectric with the weather stand-in and the location permission, for the
// airport of the properties file named by -Dairport, and prints what it shows once the weather is in.
@RunWith(RobolectricTestRunner.class)
public class StartAirportScreen {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server listens on the port written in weather_url, so ExampleRequest reaches it
        // unchanged; it is stopped before printing.
        HttpServer server = WeatherServer.start(Uri.parse(app.getString(R.string.weather_url)).getPort());
        // Granted up front; without it the screen opens the info screen and finishes, as
        // AirportDetailsActivityTest checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Properties file = new Properties();
        // -Dairport has to name a readable file whose keys match the AirportDetails field names.
        try (Reader in = new FileReader(System.getProperty("airport"))) {
            file.load(in);
        }
        // Missing keys become empty strings, which the screen treats as absent links.
        String[] v = Stream.of("name", "cou", "IATA", "ICAO", "lat", "lng", "alt", "web", "wik", "vip")
                .map(key -> file.getProperty(key, "")).toArray(String[]::new);
        AirportDetails airport = new AirportDetails(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
        AirportDetailsActivity activity = Robolectric.buildActivity(AirportDetailsActivity.class,
                new Intent(app, AirportDetailsActivity.class).putExtra("extra_data", airport)).setup().get();
        TextView temperature = activity.findViewById(R.id.tv_temp);
        // Polls every 20 ms for up to 10 s and idles the main looper, where Volley delivers its
        // reply; on timeout it moves on and prints an empty temperature.
        for (long end = System.currentTimeMillis() + 10_000; temperature.length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        server.stop(0);

        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.airport_name, R.id.airport_address, R.id.iata, R.id.icao, R.id.country, R.id.altitude, R.id.tv_temp}) {
            System.out.println(app.getResources().getResourceEntryName(id) + ": " + ((TextView) activity.findViewById(id)).getText());
        }
        for (int id : new int[]{R.id.iv_temp, R.id.iv_temp_large, R.id.favorite}) {
            ImageView view = activity.findViewById(id);
            // Prints the name of the drawable resource each icon was created from, or hidden for a
            // view that is not visible.
            String icon = app.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
            System.out.println(app.getResources().getResourceEntryName(id) + ": " + (view.getVisibility() == View.VISIBLE ? icon : "hidden"));
        }
        System.out.println("mainLayout visible: " + (activity.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE));
        System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
    }
}
