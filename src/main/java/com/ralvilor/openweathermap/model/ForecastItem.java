/*
 * Plain mutable holder for one forecast entry's timestamp text, icon code and temperature text,
 * filled through setters.
 */
package com.ralvilor.openweathermap.model;

import java.io.Serializable;

public class ForecastItem implements Serializable {

    /**
     * The fragments compare this text directly: its leading yyyy-MM-dd part is parsed as a date,
     * and noon entries are matched by the substring "12:00:00".
     */
    private String dateTime;
    private String icon;
    private String temp;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }
}
