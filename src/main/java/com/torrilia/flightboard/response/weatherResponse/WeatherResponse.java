/*
 * Gson model of the weather JSON, reduced to current_observation.condition with its text and
 * temperature; Gson ignores any other keys.
 */
package com.torrilia.flightboard.response.weatherResponse;

import com.google.gson.annotations.SerializedName;

public class WeatherResponse {

    @SerializedName("current_observation")
    private CurrentObservation currentObservation;

    public CurrentObservation getCurrentObservation() {
        return currentObservation;
    }

    public static class CurrentObservation {

        /**
         * Matched to the JSON key by its field name, and left null when the key is absent.
         */
        private Condition condition;

        public Condition getCondition() {
            return condition;
        }
    }

    public static class Condition {

        private String text;
        // degrees Celsius
        private int temperature;

        public String getText() {
            return text;
        }

        public int getTemperature() {
            return temperature;
        }
    }
}
