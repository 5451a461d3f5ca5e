/*
 * Turns one current-conditions JSON object into a value holder that has only getters. fromJson
 * reads the place name, the id, description and icon of the first "weather" entry, humidity and
 * temperature from "main", and speed from "wind". A missing key or a wrong type makes it return
 * null rather than a half-filled object. getIconResource derives a resource-style name from the
 * stored icon code.
 */
package com.ralvilor.openweathermap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentWeather {

    private int weatherId;
    private String description;
    private String icon;
    private int humidity;
    private String temp;
    private int windSpeed;
    private String name;

    public static CurrentWeather fromJson(JSONObject obj) {

        CurrentWeather weather = null;

        try {
            weather = new CurrentWeather();
            weather.name = obj.getString("name");
            // Only the first element of the "weather" array is read; an empty array throws, which
            // leads to the null return.
            weather.weatherId = obj.getJSONArray("weather").getJSONObject(0).getInt("id");
            weather.description = obj.getJSONArray("weather").getJSONObject(0).getString("description");
            weather.icon = obj.getJSONArray("weather").getJSONObject(0).getString("icon");
            iconForWeatherId(weather.weatherId);
            weather.humidity = obj.getJSONObject("main").getInt("humidity");
            // getInt truncates a fractional speed, so 3.9 is stored as 3.
            weather.windSpeed = obj.getJSONObject("wind").getInt("speed");
            // Math.rint rounds half to even before the cast: 21.5 gives "22", 22.5 also gives
            // "22", and 21.4 gives "21".
            weather.temp = Integer.toString((int) (Math.rint(obj.getJSONObject("main").getDouble("temp"))));

        } catch (JSONException e) {
            e.printStackTrace();
            // Callers must check for null, because any JSONException ends parsing here.
            return null;
        }
        return weather;
    }

    /**
     * Maps a condition id to a name by range, for example 800 gives "sunny" and 803 gives
     * "cloudy2". Ids in gaps such as 805 to 899, negative ids and ids above 1000 fall through to
     * "dunno".
     */
    private static String iconForWeatherId(int id) {


        if (id >= 0 && id < 300) {
            return "tstorm";
        } else if (id >= 300 && id < 500) {
            return "light_rain";
        } else if (id >= 500 && id < 600) {
            return "light_rain";
        } else if (id >= 600 && id <= 700) {
            return "snow4";
        } else if (id >= 701 && id <= 771) {
            return "fog";
        } else if (id >= 772 && id < 800) {
            return "tstorm";
        } else if (id == 800) {
            return "sunny";
        } else if (id >= 801 && id <= 804) {
            return "cloudy2";
        } else if (id >= 900 && id <= 902) {
            return "tstorm";
        } else if (id == 903) {
            return "snow5";
        } else if (id == 904) {
            return "sunny";
        } else if (id >= 905 && id <= 1000) {
            return "tstorm";
        }
        return "dunno";

    }

    public String getName() {
        return name;
    }

    public String getTemp() {
        return temp;
    }

    public String getDescription() {
        return description;
    }

    public int getHumidity() {
        return humidity;
    }


    public String getIconResource() {
        // An instance made with the default constructor has a null icon, so this yields "_null"
        // rather than throwing.
        return "_" + icon;
    }

    public int getWindSpeed() {
        return windSpeed;
    }
}
