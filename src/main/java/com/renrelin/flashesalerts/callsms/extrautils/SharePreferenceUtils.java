/*
 * Persists the alert settings in one shared-preferences file named by KEY_DATA and offers typed
 * getters and setters for them. One lazily created instance holds the preferences and a single
 * editor, and every setter writes through that editor and commits synchronously before returning,
 * so later reads in any receiver see the new value. Getters supply defaults for keys never
 * written: flash, call, SMS and all three ringer modes on, on and off lengths 500, times 3,
 * battery threshold 0, DND off with start and stop 0. The application list is kept as one Gson
 * JSON string.
 */
package com.renrelin.flashesalerts.callsms.extrautils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrelin.flashesalerts.callsms.datamodel.ApplicationInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharePreferenceUtils {
    /**
     * Shared across every caller in the process; created on the first getInstance call.
     */
    private static SharePreferenceUtils sharePreferenceUtils;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * Private so that instances come only from getInstance.
     */
    private SharePreferenceUtils(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(SharePreferenceConstant.KEY_DATA, Context.MODE_MULTI_PROCESS);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the first caller's Context is used; later calls ignore their argument and return the
     * same object.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        if (sharePreferenceUtils == null) {
            sharePreferenceUtils = new SharePreferenceUtils(context);
        }
        return sharePreferenceUtils;
    }

    /**
     * Serializes the whole list into one JSON string, replacing any list saved before.
     */
    public void saveAppList(ArrayList<ApplicationInfo> appsList) {
        Gson gson = new Gson();
        String json = gson.toJson(appsList);
        editor.putString(SharePreferenceConstant.KEY_APPS_LIST, json);
        editor.commit();
    }

    /**
     * Returns a new empty list, not null, when no list has been saved yet.
     */
    public ArrayList<ApplicationInfo> getAppList() {
        ArrayList<ApplicationInfo> appsList = new ArrayList<>();

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ApplicationInfo elements instead of generic maps.
        Type type = new TypeToken<ArrayList<ApplicationInfo>>() {
        }.getType();
        String json = sharedPreferences.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
        if (json != null) {
            appsList = new Gson().fromJson(json, type);
        }
        return appsList;
    }

    /**
     * Generic accessors for keys without a dedicated method; the second argument is the value
     * returned when the key is absent.
     */
    public boolean getBoolean(String key, boolean bl) {
        return sharedPreferences.getBoolean(key, bl);
    }

    public void setBoolean(String key, boolean bl) {
        editor.putBoolean(key, bl);
        editor.commit();
    }

    public void setFlashOnOff(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, value);
        editor.commit();
    }

    /**
     * Master switch: both listeners check it before anything else, and it defaults to on.
     */
    public boolean isFlashOnOff() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, true);
    }

    public boolean isCall() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_CALL, true);
    }

    public void setCall(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_CALL, value);
        editor.commit();
    }

    public boolean isSMS() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_SMS, true);
    }

    public void setSMS(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_SMS, value);
        editor.commit();
    }

    /**
     * The three mode switches are chosen by the current ringer mode in the listeners, and a flash
     * happens only if the matching one is on.
     */
    public boolean isNormalMode() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, true);
    }

    public void setNormalMode(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, value);
        editor.commit();
    }

    public boolean isVibrateMode() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, true);
    }

    public void setVibrateMode(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, value);
        editor.commit();
    }

    public boolean isSilentMode() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_SILENT_MODE, true);
    }

    public void setSilentMode(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_SILENT_MODE, value);
        editor.commit();
    }

    /**
     * The on and off lengths are handed to FlashManager.getInstance by the listeners, the call
     * pair by CallEvent and the SMS pair by SMSEvent.
     */
    public int getCallOnLength() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH, 500);
    }

    public void setCallOnLength(int lenght) {
        editor.putInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH, lenght);
        editor.commit();
    }

    public int getCallOffLength() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH, 500);
    }

    public void setCallOffLength(int lenght) {
        editor.putInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH, lenght);
        editor.commit();
    }

    public int getSMSOnLength() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, 500);
    }

    public void setSMSOnLength(int lenght) {
        editor.putInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, lenght);
        editor.commit();
    }

    public int getSMSOffLength() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, 500);
    }

    public void setSMSOffLength(int lenght) {
        editor.putInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, lenght);
        editor.commit();
    }

    /**
     * Repeat count passed to FlashManager for SMS alerts only; calls pass 0 instead.
     */
    public int getTimes() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_TIME, 3);
    }

    public void setTimes(int value) {
        editor.putInt(SharePreferenceConstant.KEY_TIME, value);
        editor.commit();
    }

    /**
     * Minimum battery percentage: listeners flash only when the current level is strictly above
     * it, so the default 0 blocks only a reading of exactly 0.
     */
    public int getBattery() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_BATTERY, 0);
    }

    public void setBattery(int value) {
        editor.putInt(SharePreferenceConstant.KEY_BATTERY, value);
        editor.commit();
    }

    public boolean isDNDOnOff() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_DND, false);
    }

    public void setDNDOnOff(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_DND, value);
        editor.commit();
    }

    /**
     * DND times use the hour*100+minute form that getTimeNow produces in the listeners, e.g. 22:30
     * is 2230, and the default 0 is midnight.
     */
    public int getDNDStartTime() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_DND_START, 0);
    }

    public void setDNDStartTime(int value) {
        editor.putInt(SharePreferenceConstant.KEY_DND_START, value);
        editor.commit();
    }

    public int getDNDStopTime() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_DND_STOP, 0);
    }

    public void setDNDStopTime(int value) {
        editor.putInt(SharePreferenceConstant.KEY_DND_STOP, value);
        editor.commit();
    }

}
