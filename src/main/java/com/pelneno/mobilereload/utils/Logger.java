/*
 * Static logging entry points with empty bodies, so every call, including setLogTag and
 * setExtraChar, has no effect, and logTag and extraCheractor keep their initial values.
 */
package com.pelneno.mobilereload.utils;

public class Logger {
    private static String logTag = "LOG";
    private static String extraCheractor="";

    public static final void printStackTrace(Exception e) {


    }

    public static final void setLogTag(String tag) {

    }

    public static final void print(String text) {

    }

    public static final void showErrorLog(String text) {


    }

    public static final void showInfoLog(String text) {


    }

    public static final void showWTFLog(String text) {


    }

    public static final void showWarningLog(String text) {


    }

    public static final void showDebugLog(String text) {


    }

    public static final void showVerboseLog(String text) {


    }

    public static final void setExtraChar(String text) {

    }

}
