/*
 * Reads and writes app-wide flags in a private SharedPreferences file named settings, apart from
 * the alert settings, while the first-launch flag is handed on to PrefManager. Each setter opens
 * an editor and commits synchronously, so a read right after a write sees the new value.
 */
package com.renrelin.flashesalerts.callsms.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrelin.flashesalerts.callsms.PrefManager;

/**
 * App-wide flags kept apart from the alert settings: the first launch (through PrefManager), the
 * install time that starts the daily sponsor-ad window, the sponsor-ad fetch flag and whether ads
 * were removed by purchase.
 */
public class SettingsPreferences {
    private static final String PREF_NAME = "settings";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_SPONSER_ADS_FETCH = "sponser_ads_fetch";
    private static final String KEY_REMOVE_ADS = "remove_ads";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFirstTimeUser(Context context) {
        return new PrefManager(context).isFirstTimeLaunch();
    }

    public static void setFirstTimeUser(Context context, boolean value) {
        new PrefManager(context).setFirstTimeLaunch(value);
    }

    public static long getCurrentInstallTime(Context context) {
        // Gives 0 when no install time has been stored yet.
        return prefs(context).getLong(KEY_INSTALL_TIME, 0);
    }

    public static void setCurrentInstallTime(Context context, long time) {
        // commit() writes before it returns, unlike apply(); its boolean result is ignored here.
        prefs(context).edit().putLong(KEY_INSTALL_TIME, time).commit();
    }

    public static boolean isSponserAdsFetch(Context context) {
        return prefs(context).getBoolean(KEY_SPONSER_ADS_FETCH, false);
    }

    public static void setSponserAdsFetch(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_SPONSER_ADS_FETCH, value).commit();
    }

    public static boolean isRemoveAds(Context context) {
        // Defaults to false, so ads show until InAppPurchaseManager stores a purchase.
        return prefs(context).getBoolean(KEY_REMOVE_ADS, false);
    }

    public static void setRemoveAds(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_REMOVE_ADS, value).commit();
    }
}
