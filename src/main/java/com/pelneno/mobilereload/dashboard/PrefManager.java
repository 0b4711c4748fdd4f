/*
 * Wraps the SharedPreferences file named by PREF_NAME, holding a login flag, two token strings, an
 * upgrade flag and a chosen template id. A PrefManager must be built before any static getter
 * runs, because only the constructor assigns the static pref. Each setter puts one value and calls
 * commit, which writes to disk before it returns.
 */
package com.pelneno.mobilereload.dashboard;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    /**
     * Static so that the static token getters can reach it; it stays null until the first
     * PrefManager is created.
     */
    static SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * 0 equals Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "upay";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public static final String LOGGEDIN_SHARED_PREF = "loggedin";
    private static String PASSACCESS_TOKEN = "passAccessToken";
    private static String PASSREFRESH_TOKEN = "passRefreshToken";
    private static String PROVIDERDTL = "providerDtl";

    private static String UPGRADE_STATUS = "upgradeStatus";
    public static String SELECTED_TEMPLATE_ID = "selected_template_id";


    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public static String getPROVIDERDTL() {
        return PROVIDERDTL;
    }

    /**
     * Changes the key name held in memory only; nothing is written to the preferences.
     */
    public static void setPROVIDERDTL(String PROVIDERDTL) {
        PrefManager.PROVIDERDTL = PROVIDERDTL;
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        editor.putBoolean(LOGGEDIN_SHARED_PREF, isLoggedIn);
        editor.commit();
    }

    public void setPassaccessToken(String token) {
        editor.putString(PASSACCESS_TOKEN, token);
        editor.commit();
    }

    public void setPassrefreshToken(String token) {
        editor.putString(PASSREFRESH_TOKEN, token);
        editor.commit();
    }

    public void setUpgradeStatus(boolean isUpdate) {
        editor.putBoolean(UPGRADE_STATUS, isUpdate);
        editor.commit();
    }

    public boolean getUpgradeStatus() {
        return pref.getBoolean(UPGRADE_STATUS, false);
    }


    public boolean isLoggedIn() {
        return pref.getBoolean(LOGGEDIN_SHARED_PREF, false);
    }

    public boolean isFirstTimeLaunch() {
        // Returns true until the key has been stored as false.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public static String getPassaccessToken() {
        // Returns an empty string when no token has been saved.
        return pref.getString(PASSACCESS_TOKEN, "");
    }

    public static String getPassrefreshToken() {
        return pref.getString(PASSREFRESH_TOKEN, "");
    }

    public void setSelectedTemplateId(String templateId) {
        editor.putString(SELECTED_TEMPLATE_ID, templateId);
        editor.commit();
    }

    public String getSelectedTemplateId() {
        return pref.getString(SELECTED_TEMPLATE_ID, "");
    }

    /**
     * Removes every key in the file, including the login flag and both tokens.
     */
    public void clearData() {
        editor.clear();
        editor.commit();
    }

}
