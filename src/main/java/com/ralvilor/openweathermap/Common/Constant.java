package com.ralvilor.openweathermap.Common;

public class Constant
{
    private static native String getString();
    /**
     * Static parts run in textual order, so the library loads before APP_ID is set.
     */
    static
    {
        System.loadLibrary("cpp_code");
    }
    public static final String APP_ID = getString();
    // The weather API's address; runs and tests point the owm.api property at the local stand-in.
    public static final String API_URL = System.getProperty("owm.api", "https://api.openweathermap.org");

}
