/*
 * Robolectric tests of the airport screen, driven through its views. Each test opens
 * AirportDetailsActivity with an airport extra while a local weather server on weather_url's port
 * answers. It then checks texts, icons, toasts, the intents started, preferences, the favourites
 * table and scheduled work. setUp grants fine location and sets a UK locale, which some tests
 * change; tearDown stops the server and clears WorkManager's static instances. Waiting is done by
 * polling with the main looper idled, because Volley delivers its replies on the main thread.
 */
package com.torrilia.flightboard.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpServer;
import com.torrilia.flightboard.R;
import com.torrilia.flightboard.model.AirportDetails;
import com.torrilia.flightboard.response.weatherResponse.WeatherResponse;
import com.torrilia.flightboard.utils.DatabaseHelper;
import com.torrilia.flightboard.utils.MyWorker;
import com.torrilia.flightboard.utils.weather.ExampleRequest;
import com.torrilia.flightboard.utils.weather.ExampleRequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import weatherservice.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class AirportDetailsActivityTest {

    // At Heathrow the weather stand-in answers "Showers", 12 °C.
    private static final AirportDetails LHR = airport("https://heathrow.example", "https://wiki.example/LHR", "https://lounge.example");

    private Application app;
    private HttpServer server;

    /**
     * Heathrow with fixed codes and an altitude of 1000 ft; only the three links vary, so every
     * variant shares IATA LHR.
     */
    private static AirportDetails airport(String web, String wik, String vip) {
        return new AirportDetails("Heathrow", "United Kingdom", "LHR", "EGLL", "51.47", "-0.45", "1000", web, wik, vip);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started for each test on the port that the app's weather_url names, so the real
        // ExampleRequest reaches it.
        server = WeatherServer.start(Uri.parse(app.getString(R.string.weather_url)).getPort());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Unit and language follow the default locale: UK gives Celsius and English text.
        Locale.setDefault(Locale.UK);
    }

    @After
    public void tearDown() {
        // Null when the test has already stopped the server itself.
        if (server != null) server.stop(0);
        // Each test starts a new App, whose onCreate initializes WorkManager again.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    /**
     * setup() runs the activity through onCreate, onStart and onResume; each flag name becomes a
     * boolean extra set to true.
     */
    private AirportDetailsActivity launch(AirportDetails airport, String... flags) {
        Intent intent = new Intent(app, AirportDetailsActivity.class).putExtra("extra_data", airport);
        for (String flag : flags) intent.putExtra(flag, true);
        return Robolectric.buildActivity(AirportDetailsActivity.class, intent).setup().get();
    }

    /**
     * Opens Heathrow and waits until the temperature text is filled in, which means the weather
     * reply has been applied.
     */
    private AirportDetailsActivity launchWithWeather() throws InterruptedException {
        AirportDetailsActivity activity = launch(LHR);
        await(() -> !text(activity, R.id.tv_temp).isEmpty());
        return activity;
    }

    /**
     * Polls every 20 ms for up to 10 s and runs the main looper between checks; it returns quietly
     * on timeout, so the assertion that follows reports the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String text(AirportDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the drawable was created from, as Robolectric's shadow records it, for
     * comparison with R.drawable or R.mipmap ids.
     */
    private static int image(AirportDetailsActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(AirportDetailsActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks the view and returns the next activity intent the app started, or null when the click
     * started none.
     */
    private Intent tap(AirportDetailsActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private void assertToast(int message) {
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The same "flightboard" file that SharedPrefUtil uses, read and written directly.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("flightboard", Context.MODE_PRIVATE);
    }

    /**
     * Hands a GPS position to the shadow LocationManager so that getLastKnownLocation returns it,
     * then runs pending main-thread work.
     */
    private void setGpsPosition(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensWithTheAirportAndItsSavedFavouriteIcon() throws Exception {
        // Stored with empty links but IATA LHR; the filled icon is still expected, so the match
        // rests on the IATA code alone.
        new DatabaseHelper(app).insertFavoriteInTable(airport("", "", ""));
        AirportDetailsActivity activity = launchWithWeather();
        assertEquals("Flight plans", activity.getSupportActionBar().getTitle());
        // The altitude of 1000 ft is shown in metres, 1000 × 0.3048 = 304.8m, and the country
        // appears in both the address and the country field.
        assertEquals("Heathrow United Kingdom LHR EGLL United Kingdom 304.8m", String.join(" ", text(activity, R.id.airport_name),
                text(activity, R.id.airport_address), text(activity, R.id.iata), text(activity, R.id.icao),
                text(activity, R.id.country), text(activity, R.id.altitude)));
        assertEquals(R.drawable.ic_favorite_fill, image(activity, R.id.favorite));
    }

    @Test
    public void weatherShowsInTheLocalesUnitAndLanguage() throws Exception {
        AirportDetailsActivity activity = launchWithWeather();
        assertEquals("Showers 12 \u00baC", text(activity, R.id.tv_temp));
        assertEquals(R.mipmap.ic_shower, image(activity, R.id.iv_temp));
        assertTrue(shown(activity, R.id.iv_temp) && !shown(activity, R.id.iv_temp_large));
        // Once the reply is applied, the details layout is shown and the progress bar is hidden.
        assertTrue(shown(activity, R.id.mainLayout) && !shown(activity, R.id.progress_bar));

        Locale.setDefault(Locale.US);
        // 12 °C becomes 53 °F: 12 × 9 / 5 + 32 = 53.6, shown as 53.
        assertEquals("Showers 53 \u00baF", text(launchWithWeather(), R.id.tv_temp));

        Locale.setDefault(Locale.FRANCE);
        activity = launchWithWeather();
        // In the French locale the condition text is empty but the leading space stays, and the
        // large icon replaces the small one.
        assertEquals(" 12 \u00baC", text(activity, R.id.tv_temp));
        assertTrue(shown(activity, R.id.iv_temp_large) && !shown(activity, R.id.iv_temp));
    }

    @Test
    public void volleyRequestParsesTheForecastOfThePoint() throws Exception {
        // One-element array so the lambda can store the reply; it is written on the main thread
        // that await idles.
        WeatherResponse[] answer = new WeatherResponse[1];
        // Uses the manager and the request directly, with no activity: a GET with null headers and
        // body, so Volley's defaults apply.
        ExampleRequestManager.getInstance(app).addToRequestQueue(new ExampleRequest<WeatherResponse>(Request.Method.GET,
                "25.2", "55.3", null, null, response -> answer[0] = response, null));
        await(() -> answer[0] != null);
        assertEquals("Sunny", answer[0].getCurrentObservation().getCondition().getText());
        // For 25.2, 55.3 the local server answers Sunny at 34 °C.
        assertEquals(34, answer[0].getCurrentObservation().getCondition().getTemperature());
    }

    @Test
    public void withoutAConnectionNoWeatherIsAskedAndTheDetailsStayHidden() throws Exception {
        // A null active network makes ConnectionCheck report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AirportDetailsActivity activity = launch(LHR);
        assertToast(R.string.no_connection);
        // Gives any request that had been sent time to answer before checking that nothing was
        // shown.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(!shown(activity, R.id.mainLayout) && text(activity, R.id.tv_temp).isEmpty());
    }

    @Test
    public void whenTheWeatherServiceIsDownTheLibrarysFailureStillRevealsTheAirport() throws Exception {
        // With the server stopped the request fails, and the error path must still reveal the
        // layout, with an empty temperature.
        server.stop(0);
        server = null;
        AirportDetailsActivity activity = launch(LHR);
        await(() -> shown(activity, R.id.mainLayout));
        assertEquals("Heathrow", text(activity, R.id.airport_name));
        assertEquals("", text(activity, R.id.tv_temp));
    }

    @Test
    public void withoutLocationPermissionTheInfoScreenOpensAndThisOneCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AirportDetailsActivity activity = launch(LHR);
        // getNextStartedActivity returns the earliest start still recorded, which here is the one
        // made during launch.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertOpens(InfoActivity.class, next);
        assertEquals("sameActivity", next.getStringExtra("intentExtra"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savesThePositionAndSchedulesTheWorkerThatRefreshesIt() throws Exception {
        // Set before launch, so the screen saves 48.35 and 11.78 under lat and lag as it starts.
        setGpsPosition(48.35, 11.78);
        launch(LHR);
        assertEquals("48.35 11.78", prefs().getString("lat", "") + " " + prefs().getString("lag", ""));
        // The screen stores the periodic work's id as a string under work; UUID.fromString throws
        // if that value is missing.
        UUID work = UUID.fromString(prefs().getString("work", ""));
        WorkManagerImpl workManager = (WorkManagerImpl) WorkManager.getInstance(app);
        // ENQUEUED means the periodic work is waiting for its next period.
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfoById(work).get(5, TimeUnit.SECONDS).getState());

        // A new position that only the worker can pick up, since the screen is not launched again.
        setGpsPosition(50.03, 8.56);
        workManager.startWork(work.toString()); // as a scheduler does when the period is due
        await(() -> prefs().getString("lag", "").equals("8.56")); // lag is saved after lat
        assertEquals("50.03", prefs().getString("lat", ""));
    }

    @Test
    public void theSavedWorkIsCancelledAnUnknownPositionIsZeroAndAGeofenceLaunchTouchesNothing() throws Exception {
        // Work enqueued as if by an earlier launch, with its id saved under work; 15 minutes is
        // WorkManager's shortest period.
        PeriodicWorkRequest old = new PeriodicWorkRequest.Builder(MyWorker.class, 15, TimeUnit.MINUTES).build();
        WorkManager.getInstance(app).enqueue(old).getResult().get(5, TimeUnit.SECONDS);
        prefs().edit().putString("work", old.getId().toString()).commit();
        launch(LHR);
        // Launching cancels the work named by the saved id.
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(old.getId()).get(5, TimeUnit.SECONDS).getState());
        // No GPS position was set in this test, so the saved latitude is 0.0 rather than empty.
        assertEquals("0.0", prefs().getString("lat", ""));

        prefs().edit().putString("work", "kept").putString("lat", "1.0").commit();
        // With the fromGrofence flag the screen leaves both the saved work id and the position
        // untouched.
        launch(LHR, "fromGrofence");
        assertEquals("kept 1.0", prefs().getString("work", "") + " " + prefs().getString("lat", ""));
    }

    @Test
    public void favouriteTapSavesAndRemovesTheAirport() {
        AirportDetailsActivity activity = launch(LHR);
        DatabaseHelper database = new DatabaseHelper(app);
        tap(activity, R.id.favorite);
        assertToast(R.string.added_to_favorites);
        assertEquals(R.drawable.ic_favorite_fill, image(activity, R.id.favorite));
        assertEquals("LHR", database.getFavoritesList().get(0).getIATA());

        // The second tap removes the airport by IATA code, leaving the table empty again.
        tap(activity, R.id.favorite);
        assertToast(R.string.removed_from_favorites);
        assertEquals(R.drawable.ic_favorite_border, image(activity, R.id.favorite));
        assertTrue(database.getFavoritesList().isEmpty());
    }

    @Test
    public void arrivalsAndDeparturesShowTheInfoScreenFirstUntilItIsTurnedOff() {
        AirportDetailsActivity activity = launch(LHR);
        // showInfo is unset here, which the screen treats as true, so the info screen comes first
        // with intentExtra arrival.
        Intent next = tap(activity, R.id.arrivals);
        assertOpens(InfoActivity.class, next);
        assertEquals("arrival", next.getStringExtra("intentExtra"));

        // With the info screen turned off, the tap goes straight to the flight list and passes the
        // mode and the airport.
        prefs().edit().putBoolean("showInfo", false).commit();
        next = tap(activity, R.id.departures);
        assertOpens(ArrivalsDeparturesActivity.class, next);
        assertEquals("departures", next.getStringExtra("flight_mode"));
        assertEquals("LHR", ((AirportDetails) next.getSerializableExtra("extra_data")).getIATA());
    }

    @Test
    public void mapAndAirlinesOpenTheAirportMapRechecksThePermissionAndUpAndBackClose() {
        AirportDetailsActivity activity = launch(LHR);
        // Directions and the airport map open the same map screen, told apart by the airport_map
        // flag.
        Intent next = tap(activity, R.id.navigate_to_airport);
        assertOpens(MapsActivity.class, next);
        assertEquals(false, next.getBooleanExtra("airport_map", true));
        assertEquals(true, tap(activity, R.id.airport_map).getBooleanExtra("airport_map", false));

        assertOpens(AirlineActivity.class, tap(activity, R.id.airlines_info));
        // The toolbar's up item closes the screen, just as back does.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        activity = launch(LHR);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Permission is checked again at tap time, not only at launch, because this activity
        // started with it granted.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        next = tap(activity, R.id.airport_map);
        assertOpens(InfoActivity.class, next);
        assertEquals("airportActivity", next.getStringExtra("intentExtra"));
    }

    @Test
    public void webLinksOpenTheirPageAndEmptyOnesToast() {
        AirportDetailsActivity activity = launch(LHR);
        // These taps only start WebViewActivity with the link in URL; actual loading is checked
        // once, for the wiki page.
        assertEquals("https://lounge.example", tap(activity, R.id.vip).getStringExtra("URL"));
        assertEquals("https://heathrow.example", tap(activity, R.id.airport_website).getStringExtra("URL"));
        Intent next = tap(activity, R.id.wikipedia);
        assertOpens(WebViewActivity.class, next);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // WebViewActivity sets the WebView as its content view, so it is the first child of
        // android.R.id.content.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://wiki.example/LHR", shadowOf(page).getLastLoadedUrl());

        // Empty and null links are handled alike: no activity starts, and a toast names the link
        // that is missing.
        activity = launch(airport("", "", null));
        assertNull(tap(activity, R.id.vip));
        assertToast(R.string.lounge_missing);
        assertNull(tap(activity, R.id.airport_website));
        assertToast(R.string.airport_missing);
        assertNull(tap(activity, R.id.wikipedia));
        assertToast(R.string.wiki_missing);
    }

    @Test
    public void nightModeFollowsTheSavedSetting() {
        launch(LHR);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        prefs().edit().putBoolean("nightMode", true).commit();
        // Relaunching applies the saved flag to AppCompat's process-wide default night mode.
        launch(LHR);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
