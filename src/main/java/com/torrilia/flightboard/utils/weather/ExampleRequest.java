/*
 * Volley request whose URL is the weather_url resource plus lat, lon and format=json query
 * parameters. Headers and body given here replace Volley's defaults when they are not null. The
 * reply bytes are decoded with the charset from the response headers, parsed by Gson into a
 * WeatherResponse and cast to T, and on delivery the result goes to the listener. An encoding or
 * JSON failure becomes a ParseError, which Volley passes to the error listener.
 */
package com.torrilia.flightboard.utils.weather;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torrilia.flightboard.App;
import com.torrilia.flightboard.R;
import com.torrilia.flightboard.response.weatherResponse.WeatherResponse;

import java.io.UnsupportedEncodingException;
import java.util.Map;

// Asks the weather service (the weather_url setting) for the forecast at lat / lon, parsed as a WeatherResponse.
public class ExampleRequest<T> extends Request<T> {

    private final Map<String, String> headers;
    private final String body;
    private final Response.Listener<T> listener;

    public ExampleRequest(int method, String lat, String lon, Map<String, String> headers, String body,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // appendQueryParameter encodes each value, so lat "25.2" and lon "55.3" give a query
        // ending in lat=25.2&lon=55.3&format=json, after any query the base URL already has.
        super(method, Uri.parse(App.getInstance().getString(R.string.weather_url)).buildUpon()
                .appendQueryParameter("lat", lat)
                .appendQueryParameter("lon", lon)
                .appendQueryParameter("format", "json")
                .build().toString(), errorListener);
        this.headers = headers;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // getBytes uses the platform's default charset.
        return body != null ? body.getBytes() : super.getBody();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cast is unchecked: T has to be WeatherResponse or a supertype of it, or the
            // listener fails with a ClassCastException.
            T result = (T) new Gson().fromJson(json, WeatherResponse.class);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
