package com.ralvilor.openweathermap.Common;

public class Constant
{
    private static native String getString();
    /**
     * Static parts run in textual order, so the library loads before nativeString is set.
     */
    static
    {
        System.loadLibrary("cpp_code");
    }
    public static final String nativeString = getString();

}
