/*
 * Parses a multi-entry forecast JSON object as soon as it is constructed. Each element of "list"
 * becomes a ForecastItem holding its "dt_txt", the icon of its first "weather" entry and its
 * rounded "main" temperature. The first element's "dt_txt" is also kept as the response's own
 * dateTime. Parse errors are logged, not thrown, so the caller always gets an object, possibly
 * holding fewer items.
 */
package com.ralvilor.openweathermap.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastResponse {

    private String dateTime;
    private List<ForecastItem> items;

    public ForecastResponse(JSONObject obj) {

        this.parse(obj);
    }

    private void parse(JSONObject obj) {

        // The list is created before the try, so getItems never returns null, even when parsing
        // fails at once.
        items = new ArrayList<>();

        try {
            JSONArray list = obj.getJSONArray("list");

            String temp = Integer.toString((int) (Math.rint(list.getJSONObject(0).getJSONObject("main").getDouble("temp"))));
            String icon = list.getJSONObject(0).getJSONArray("weather").getJSONObject(0).getString("icon");
            String description = list.getJSONObject(0).getJSONArray("weather").getJSONObject(0).getString("description");
            // These first-element reads run before the loop, so an empty "list" throws here,
            // leaving items empty and dateTime null.
            dateTime = list.getJSONObject(0).getString("dt_txt");
            int humidity = list.getJSONObject(0).getJSONObject("main").getInt("humidity");
            int windSpeed = list.getJSONObject(0).getJSONObject("wind").getInt("speed");

            for (int i = 0; i < list.length(); i++) {

                String time = list.getJSONObject(i).getString("dt_txt");
                // Rounded with Math.rint the same way as the current weather temperature, for
                // example 7.5 becomes "8" and 8.5 becomes "8".
                String itemTemp = Integer.toString((int) (Math.rint(list.getJSONObject(i).getJSONObject("main").getDouble("temp"))));
                String itemIcon = list.getJSONObject(i).getJSONArray("weather").getJSONObject(0).getString("icon");

                ForecastItem forecastItem = new ForecastItem();
                forecastItem.setDateTime(time);
                forecastItem.setIcon(itemIcon);
                forecastItem.setTemp(itemTemp);
                items.add(forecastItem);
            }

        } catch (JSONException e) {
            // Items added before the failing element stay in the list, for example a bad third
            // element leaves two items.
            e.printStackTrace();
        }
    }

    public String getDateTime() {
        return dateTime;
    }

    public List<ForecastItem> getItems() {
        return items;
    }
}
