package com.telvinix.hgg_lebo.letool.utils;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Steps worth following while trying a cast.
     */
    public static void test(String tag, String msg) {
        Log.i(tag, msg);
    }
}
