// Stand-in for the weather library, whose service is gone: it asks the app's weather_url setting
// (the weather service stand-in in stubs/server) off the main thread and answers on the main thread.
package zh.wang.android.yweathergetter4a;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class YahooWeather {

    public enum ErrorType {ConnectionFailed, ParsingFailed}

    private static final YahooWeather INSTANCE = new YahooWeather();

    public static YahooWeather getInstance() {
        return INSTANCE;
    }

    public void queryYahooWeatherByLatLon(Context context, double lat, double lon, YahooWeatherInfoListener listener) {
        String base = context.getString(context.getResources().getIdentifier("weather_url", "string", context.getPackageName()));
        String url = Uri.parse(base).buildUpon().appendQueryParameter("lat", String.valueOf(lat))
                .appendQueryParameter("lon", String.valueOf(lon)).appendQueryParameter("format", "json").build().toString();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            WeatherInfo info = null;
            ErrorType error = null;
            try (InputStream in = new URL(url).openStream()) {
                JSONObject condition = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                        .getJSONObject("current_observation").getJSONObject("condition");
                info = new WeatherInfo(condition.getString("text"), condition.getInt("temperature"));
            } catch (IOException e) {
                error = ErrorType.ConnectionFailed;
            } catch (JSONException | NoSuchElementException e) {
                error = ErrorType.ParsingFailed;
            }
            WeatherInfo result = info;
            ErrorType errorType = error;
            main.post(() -> listener.gotWeatherInfo(result, errorType));
        }).start();
    }
}
