package com.pelneno.mobilereload.gatewayNInterfaces;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Functions {

    private static final int REQUEST_PHONE_STATE = 101;

    /**
     * True when the phone-state permission that getIMEINo needs is granted. Otherwise it asks for
     * it and returns false, so this payment goes without the number.
     */
    public static boolean checkPhoneStatePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
            return false;
        }
        return true;
    }

    /**
     * The device's IMEI, or "" when the system gives none (Android 10 and later refuse it to
     * ordinary apps).
     */
    public static String getIMEINo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = telephonyManager.getDeviceId();
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            return "";
        }
    }
}
