// Stand-in for the weather library's result: the current condition and temperature.
package zh.wang.android.yweathergetter4a;

public class WeatherInfo {

    private final String currentText;
    private final int currentTemp;

    WeatherInfo(String currentText, int currentTemp) {
        this.currentText = currentText;
        this.currentTemp = currentTemp;
    }

    public String getCurrentText() {
        return currentText;
    }

    // degrees Celsius
    public int getCurrentTemp() {
        return currentTemp;
    }
}
