// Stand-in for the weather library's listener (its service is gone and no registry serves it).
package zh.wang.android.yweathergetter4a;

public interface YahooWeatherInfoListener {

    // weatherInfo is null when the query failed; errorType then tells why.
    void gotWeatherInfo(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType);
}
