/*
 * Shows one airport passed in through the "extra_data" Intent extra. It fills in the name, codes,
 * country and altitude, then fetches current weather two ways: a Volley request queued on
 * ExampleRequestManager and a YahooWeather lat/lon query. Each weather callback hides the progress
 * views and reveals the main layout. When location permission is held, onCreate also saves the
 * device position to shared preferences and, unless the "fromGrofence" flag is set, replaces a
 * periodic WorkManager job whose id is kept under "work". Tile clicks open other activities, and
 * the heart icon toggles the airport in the favourites table, matched by IATA code.
 */
package com.torrilia.flightboard.activity;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrilia.flightboard.App;
import com.torrilia.flightboard.ConnectionCheck;
import com.torrilia.flightboard.R;
import com.torrilia.flightboard.airportTracking.TrackingService;
import com.torrilia.flightboard.model.AirportDetails;
import com.torrilia.flightboard.response.weatherResponse.WeatherResponse;
import com.torrilia.flightboard.scraptime.ParserResponseInterface;
import com.torrilia.flightboard.utils.CommonMethods;
import com.torrilia.flightboard.utils.DatabaseHelper;
import com.torrilia.flightboard.utils.MyWorker;
import com.torrilia.flightboard.utils.PermissionManager;
import com.torrilia.flightboard.utils.SharedPrefUtil;
import com.torrilia.flightboard.utils.fetchLocation.MapUtility;
import com.torrilia.flightboard.utils.weather.ExampleRequest;
import com.torrilia.flightboard.utils.weather.ExampleRequestManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import zh.wang.android.yweathergetter4a.WeatherInfo;
import zh.wang.android.yweathergetter4a.YahooWeather;
import zh.wang.android.yweathergetter4a.YahooWeatherInfoListener;

/**
 * Serves as the click listener for every tile and the heart icon, and as the YahooWeather result
 * listener passed to queryYahooWeatherByLatLon.
 */
public class AirportDetailsActivity extends AppCompatActivity implements View.OnClickListener, ParserResponseInterface,
        YahooWeatherInfoListener {

    private RelativeLayout arrivals, departures, vip, navigateToMap, airportMap, website, wikipedia, airlinesInfo;

    private TextView icao, iata, altitude, airportName, country, tvTemp, airportAddress;
    private TextView showTime;
    private Toolbar toolbar;
    private LinearLayout mainLayout;
    /**
     * The two mode strings are sent as the "flight_mode" extra so ArrivalsDeparturesActivity knows
     * which board to show.
     */
    private String modeArrivals = "arrivals";
    private String modeDepartures = "departures";
    private ProgressBar mProgressBar, progressBar;
    private YahooWeather mYahooWeather;
    private ImageView ivTemp, ivTempLarge;
    private boolean isHomeScreen = true;
    private ConnectionCheck mConCheck;
    private AirportDetails airportDetails;
    /**
     * Device position taken from MapUtility in onCreate; both become 0.0 when no fix is returned.
     */
    private Double latitude, longitude;
    /**
     * Holds [latitude, longitude] as returned by MapUtility; getCurrentLatLong may replace it with
     * null, which the code below checks for.
     */
    double[] currentLatLng = new double[2];
    private PermissionManager permissionManager;
    private Double pLatitude = 0.0, pLongitude = 0.0;
    private DatabaseHelper databaseHelper;
    private ImageView ivFavorites;
    /**
     * Loaded once in onCreate to pick the initial heart icon; the favourite click reloads it so
     * each toggle checks the current table.
     */
    private List<AirportDetails> favoritesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night mode is applied before setContentView so the layout inflates with the matching
        // theme.
        if (App.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_airport_details);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.flight_plans));
        permissionManager = new PermissionManager(this);
        mConCheck = new ConnectionCheck(this);
        databaseHelper = new DatabaseHelper(this);
        favoritesList = databaseHelper.getFavoritesList();
        mainLayout = findViewById(R.id.mainLayout);
        mProgressBar = findViewById(R.id.progressBar);
        progressBar = findViewById(R.id.progress_bar);
        airportName = findViewById(R.id.airport_name);
        airportAddress = findViewById(R.id.airport_address);
        ivTemp = findViewById(R.id.iv_temp);
        iata = findViewById(R.id.iata);
        icao = findViewById(R.id.icao);
        country = findViewById(R.id.country);
        altitude = findViewById(R.id.altitude);
        showTime = findViewById(R.id.time);
        tvTemp = findViewById(R.id.tv_temp);
        ivTempLarge = findViewById(R.id.iv_temp_large);
        arrivals = findViewById(R.id.arrivals);
        departures = findViewById(R.id.departures);
        navigateToMap = findViewById(R.id.navigate_to_airport);
        airportMap = findViewById(R.id.airport_map);
        vip = findViewById(R.id.vip);
        website = findViewById(R.id.airport_website);
        wikipedia = findViewById(R.id.wikipedia);
        airlinesInfo = findViewById(R.id.airlines_info);
        ivFavorites = findViewById(R.id.favorite);
        mYahooWeather = YahooWeather.getInstance();
        // A missing "intentExtra" flag counts as true.
        isHomeScreen = getIntent().getBooleanExtra("intentExtra", true);
        // With no extras, airportDetails stays null, so no details or weather are requested and
        // the layout is left as inflated.
        if (getIntent().getExtras() != null)
            airportDetails = (AirportDetails) getIntent().getExtras().getSerializable("extra_data");
        if (airportDetails != null) {
            // Offline, the main layout is hidden and nothing later retries the load.
            if (mConCheck.isNetworkAvailable()) {
                updateAirportDetails(airportDetails);
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                mainLayout.setVisibility(View.GONE);
            }
        }
        // Location permission gates the rest of the setup; without it the activity hands over to
        // InfoActivity and closes.
        if (permissionManager.checkPermissionForLocation()) {
            if (!getIntent().getBooleanExtra("fromGrofence", false)) {
                SharedPrefUtil.getInstance().getString("work");
                MapUtility mapUtility = new MapUtility();
                currentLatLng = mapUtility.getCurrentLatLong(this);
                //get current lat lng
                latitude = currentLatLng != null ? currentLatLng[0] : 0.0;
                longitude = currentLatLng != null ? currentLatLng[1] : 0.0;


                // Stored as strings under "lat" and "lag"; a missing fix is stored as "0.0".
                SharedPrefUtil.getInstance().saveString("lat", String.valueOf(latitude));
                SharedPrefUtil.getInstance().saveString("lag", String.valueOf(longitude));

                // cancel the previously scheduled worker before enqueueing a new one
                if (!SharedPrefUtil.getInstance().getString("work").equals("")) {
                    // UUID.fromString throws IllegalArgumentException for text that is not a UUID.
                    // The value is only ever written a few lines below from a request id, so it
                    // parses.
                    WorkManager.getInstance().cancelWorkById(UUID.fromString(SharedPrefUtil.getInstance().getString("work")));

                }

                // Fifteen minutes is the shortest repeat interval WorkManager accepts for periodic
                // work.
                PeriodicWorkRequest myWorkRequest =
                        new PeriodicWorkRequest.Builder(MyWorker.class, 15, TimeUnit.MINUTES)
                                .build();
                // The id is saved before enqueueing so the next launch through this path can
                // cancel this job first. That keeps at most one such job pending as long as every
                // start goes through here.
                SharedPrefUtil.getInstance().saveString("work", String.valueOf(myWorkRequest.getId()));
                WorkManager.getInstance(getApplicationContext()).enqueue(myWorkRequest);


            }


            // Listeners are attached only in the permission branch; in the other branch the
            // activity finishes straight away, so taps never arrive.
            navigateToMap.setOnClickListener(this);
            airportMap.setOnClickListener(this);
            arrivals.setOnClickListener(this);
            departures.setOnClickListener(this);
            vip.setOnClickListener(this);
            website.setOnClickListener(this);
            wikipedia.setOnClickListener(this);
            airlinesInfo.setOnClickListener(this);
            ivFavorites.setOnClickListener(this);
        } else {
            // "sameActivity" tells InfoActivity it was opened from here because permission was
            // missing.
            startActivity(new Intent(AirportDetailsActivity.this, InfoActivity.class)
                    .putExtra("intentExtra", "sameActivity"));
            finish();
        }
    }


    /**
     * Starts both weather requests, shows the altitude and picks the heart icon.
     * Double.parseDouble throws NumberFormatException if lat, lng or alt is not numeric, and
     * NullPointerException if one is null.
     */
    private void updateAirportDetails(AirportDetails airportDetails) {
        getForecast(airportDetails.getLat(), airportDetails.getLng());
        mYahooWeather.queryYahooWeatherByLatLon(this, Double.parseDouble(airportDetails.getLat()),
                Double.parseDouble(airportDetails.getLng()), this);
        // altitude is given in feet, shown in metres
        Double alt = Double.parseDouble(airportDetails.getAlt()) * 0.30480;
        // The double is rounded through its decimal string, so the result is exactly two places
        // with HALF_UP. For example, 1000 ft × 0.3048 gives 304.8, shown as "304.8m", and 5 ft
        // gives 1.524, shown as "1.52m".
        Double metres = new BigDecimal(alt.toString()).setScale(2, RoundingMode.HALF_UP).doubleValue();
        altitude.setText(metres + "m");
        // The icon is reset to the empty heart first, then switched to filled on the first
        // favourite whose IATA code matches.
        ivFavorites.setImageResource(R.drawable.ic_favorite_border);
        for (final AirportDetails details : favoritesList) {
            if (details.getIATA().equals(airportDetails.getIATA())) {
                ivFavorites.setImageResource(R.drawable.ic_favorite_fill);
                break;
            }
        }
    }

    /**
     * Builds a GET ExampleRequest for the given coordinate strings and hands it to the shared
     * request queue. A success goes to updateWeatherView; a failure is only logged, so the
     * progress views stay up unless the Yahoo callback arrives.
     */
    private void getForecast(String lat, String lon) {
        ExampleRequest<WeatherResponse> weatherResponseRequest = new ExampleRequest<>(
                Request.Method.GET,
                lat,
                lon,
                null,
                null,
                new Response.Listener<WeatherResponse>() {
                    @Override
                    public void onResponse(WeatherResponse response) {
                        updateWeatherView(response);
                        Log.i("Yeah Success", "" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Yeah Failure", "" + error);
            }
        });

        ExampleRequestManager.getInstance(this).addToRequestQueue(weatherResponseRequest);
    }

    /**
     * Fills the weather row from the Volley response, then shows the airport fields.
     * gotWeatherInfo performs the same steps, so whichever callback runs last sets the final text.
     */
    private void updateWeatherView(WeatherResponse response) {

        if (response != null) {
            if (response.getCurrentObservation().getCondition() != null) {

                int image;
                // Only four condition texts get a distinct icon; the cloudy variants and any
                // unknown text all fall back to the cloudy icon.
                switch (response.getCurrentObservation().getCondition().getText()) {
                    case "Sunny":
                        image = R.mipmap.ic_sunny;
                        break;
                    case "Clear":
                        image = R.mipmap.ic_clear;
                        break;
                    case "Showers":
                        image = R.mipmap.ic_shower;
                        break;
                    case "Cloudy":
                    case "Mostly Cloudy":
                    case "Partly Cloudy":
                        image = R.mipmap.ic_cloudy;
                        break;
                    default:
                        image = R.mipmap.ic_cloudy;
                        break;
                }
                String temp;
                // Devices whose default locale country is the US see whole-degree Fahrenheit; for
                // example 21 °C shows as "69 ºF".
                if (Locale.getDefault().getCountry().equals("US")) {
                    temp = convertCelsiusToFahrenheit(response.getCurrentObservation().getCondition().getTemperature())
                            + " \u00baF";
                } else {
                    temp = response.getCurrentObservation().getCondition().getTemperature()
                            + " \u00baC";
                }
                // English locales show the condition text next to a small icon. Every other
                // language shows only the temperature beside the large icon, because the condition
                // text is not translated.
                if (Locale.getDefault().getLanguage().equals("en")) {
                    tvTemp.setText(response.getCurrentObservation().getCondition().getText() + " " + temp);
                    ivTemp.setVisibility(View.VISIBLE);
                    ivTemp.setImageResource(image);
                    ivTempLarge.setVisibility(View.GONE);
                } else {
                    tvTemp.setText(" " + temp);
                    ivTempLarge.setVisibility(View.VISIBLE);
                    ivTempLarge.setImageResource(image);
                    ivTemp.setVisibility(View.GONE);
                }

            }
        }
        // Runs even when the response is null, so any success reveals the layout. airportDetails
        // is set here because this path starts only from updateAirportDetails.
        CommonMethods.hideProgress();
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        airportName.setText(airportDetails.getName());
        airportAddress.setText(airportDetails.getCou());
        iata.setText(airportDetails.getIATA());
        icao.setText(airportDetails.getICAO());
        country.setText(airportDetails.getCou());
    }

    private void startTrackingService() {
        startForegroundService(new Intent(this, TrackingService.class));
        ComponentName serviceComponent = new ComponentName(this, TrackingService.class);
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        builder.setRequiresCharging(true);
        builder.setMinimumLatency(5000); // wait at least
        builder.setOverrideDeadline(2 * 1000); // maximum delay
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrivals:
                // "showInfo" defaults to true. Until it is stored as false, arrivals go through
                // InfoActivity with the "arrival" tag instead of opening the board directly.
                if (SharedPrefUtil.getInstance().getBoolean("showInfo", true)) {
                    startActivity(new Intent(AirportDetailsActivity.this, InfoActivity.class)
                            .putExtra("extra_data", airportDetails)
                            .putExtra("intentExtra", "arrival")
                            .putExtra("Arrivals", "Arrivals"));

                } else {
                    startActivity(new Intent(AirportDetailsActivity.this, ArrivalsDeparturesActivity.class)
                            .putExtra("extra_data", airportDetails)
                            .putExtra("flight_mode", modeArrivals)
                            .putExtra("Arrivals", "Arrivals"));
                }
                break;
            case R.id.departures:
                // Same routing as arrivals, with the "departure" tag and the departures mode.
                if (SharedPrefUtil.getInstance().getBoolean("showInfo", true)) {
                    startActivity(new Intent(AirportDetailsActivity.this, InfoActivity.class)
                            .putExtra("extra_data", airportDetails)
                            .putExtra("intentExtra", "departure")
                            .putExtra("Departures", "Departures"));

                } else {
                    startActivity(new Intent(AirportDetailsActivity.this, ArrivalsDeparturesActivity.class)
                            .putExtra("extra_data", airportDetails)
                            .putExtra("flight_mode", modeDepartures)
                            .putExtra("Departures", "Departures"));
                }
                break;
            case R.id.navigate_to_airport:
                // The "airport_map" flag is false here and true for the map tile, so MapsActivity
                // can tell navigation from the airport map.
                startActivity(new Intent(AirportDetailsActivity.this, MapsActivity.class)
                        .putExtra("extra_data", airportDetails)
                        .putExtra("airport_map", false)
                        .putExtra("NavigateToAirport","Navigate to airport"));
                break;
            case R.id.airport_map:
                // Permission is checked again at tap time; without it the user goes to
                // InfoActivity tagged "airportActivity".
                if (permissionManager.checkPermissionForLocation()) {
                    startActivity(new Intent(AirportDetailsActivity.this, MapsActivity.class)
                            .putExtra("extra_data", airportDetails)
                            .putExtra("airport_map", true)
                            .putExtra("AirportMap", "Airport Map"));

                } else {
                    startActivity(new Intent(AirportDetailsActivity.this, InfoActivity.class)
                            .putExtra("extra_data", airportDetails).putExtra("intentExtra", "airportActivity")
                            .putExtra("AirportMap", "Airport Map"));
                }
                break;
            case R.id.vip:
                // An empty or missing lounge link shows a toast instead of opening the web view.
                if (airportDetails.getVip() != null && !airportDetails.getVip().isEmpty()) {
                    startActivity(new Intent(AirportDetailsActivity.this, WebViewActivity.class)
                            .putExtra("URL", airportDetails.getVip()));
                } else {
                    Toast.makeText(this, R.string.lounge_missing, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.airport_website:
                // The website and Wikipedia tiles open WebViewActivity with the stored link, or
                // show a toast when the link is empty.
                if (!airportDetails.getWeb().isEmpty()) {
                    startActivity(new Intent(AirportDetailsActivity.this, WebViewActivity.class)
                            .putExtra("URL", airportDetails.getWeb())
                            .putExtra("Airport", "Airport Website"));
                } else {
                    Toast.makeText(this, R.string.airport_missing, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wikipedia:
                if (!airportDetails.getWik().isEmpty()) {
                    startActivity(new Intent(AirportDetailsActivity.this, WebViewActivity.class)
                            .putExtra("URL", airportDetails.getWik())
                            .putExtra("Wikipedia", "Wikipedia"));
                } else {
                    Toast.makeText(this, R.string.wiki_missing, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.airlines_info:
                startActivity(new Intent(AirportDetailsActivity.this, AirlineActivity.class));
                break;
            case R.id.favorite:
                // Toggles the favourite: the list is re-read from the database so earlier taps
                // count. A match by IATA removes the airport and shows the empty heart; no match
                // inserts it and shows the filled heart.
                boolean alreadySaved = false;
                favoritesList = databaseHelper.getFavoritesList();
                for (final AirportDetails details : favoritesList) {
                    if (details.getIATA().equals(airportDetails.getIATA())) {
                        alreadySaved = true;
                        break;
                    }
                }
                if (!alreadySaved) {
                    databaseHelper.insertFavoriteInTable(airportDetails);
                    Toast.makeText(this, getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                    ivFavorites.setImageResource(R.drawable.ic_favorite_fill);
                } else {
                    databaseHelper.removeFromFavorite(airportDetails);
                    Toast.makeText(this, getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                    ivFavorites.setImageResource(R.drawable.ic_favorite_border);
                }
                break;
        }

    }

    /**
     * Integer arithmetic: the multiply happens before the divide and the result truncates toward
     * zero. For example, 21 gives 189 / 5 = 37 + 32 = 69, and -5 gives -45 / 5 = -9 + 32 = 23.
     */
    private int convertCelsiusToFahrenheit(int temp) {
        return (temp * 9 / 5) + 32;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity, without calling the default handler.
        finish();
    }

    @Override
    public void onParsingDone(String successMessage) {

    }

    /**
     * Yahoo weather callback with the same icon, unit and language rules as updateWeatherView.
     * errorType is not read, and a null weatherInfo skips only the weather row.
     */
    @Override
    public void gotWeatherInfo(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType) {
        if (weatherInfo != null) {
            int image;
            switch (weatherInfo.getCurrentText()) {
                case "Sunny":
                    image = R.mipmap.ic_sunny;
                    break;
                case "Clear":
                    image = R.mipmap.ic_clear;
                    break;
                case "Showers":
                    image = R.mipmap.ic_shower;
                    break;
                case "Cloudy":
                case "Mostly Cloudy":
                case "Partly Cloudy":
                    image = R.mipmap.ic_cloudy;
                    break;
                default:
                    image = R.mipmap.ic_cloudy;
                    break;
            }
            String temp;
            if (Locale.getDefault().getCountry().equals("US")) {
                temp = convertCelsiusToFahrenheit(weatherInfo.getCurrentTemp())
                        + " \u00baF";
            } else {
                temp = weatherInfo.getCurrentTemp()
                        + " \u00baC";
            }

            if (Locale.getDefault().getLanguage().equals("en")) {
                tvTemp.setText(weatherInfo.getCurrentText() + " " + temp);
                ivTemp.setVisibility(View.VISIBLE);
                ivTemp.setImageResource(image);
                ivTempLarge.setVisibility(View.GONE);
            } else {
                tvTemp.setText(" " + temp);
                ivTempLarge.setVisibility(View.VISIBLE);
                ivTempLarge.setImageResource(image);
                ivTemp.setVisibility(View.GONE);
            }

        }
        // As in updateWeatherView, the progress views are hidden and the airport fields shown
        // whether or not weather data arrived.
        CommonMethods.hideProgress();
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        airportName.setText(airportDetails.getName());
        airportAddress.setText(airportDetails.getCou());
        iata.setText(airportDetails.getIATA());
        icao.setText(airportDetails.getICAO());
        country.setText(airportDetails.getCou());
    }
}
