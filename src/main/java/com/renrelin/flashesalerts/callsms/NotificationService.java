/*
 * Listens for notifications posted by other apps and blinks the flash when the posting app is in
 * the saved list and the saved conditions allow it. onBind loads the preference helper and app
 * list. Each posted notification then rereads the list, matches the poster's package, and reads
 * the ringer mode and battery level. It also checks an optional do-not-disturb time window before
 * starting FlashManager on its own thread. The static isActive flag is true from onCreate or
 * onBind until onDestroy, and the app-picker screen reads it to show whether the listener is
 * running.
 */
package com.renrelin.flashesalerts.callsms;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.renrelin.flashesalerts.callsms.alert.FlashManager;
import com.renrelin.flashesalerts.callsms.datamodel.ApplicationInfo;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class NotificationService extends NotificationListenerService {

    public static boolean isActive = false;
    /**
     * Same string as BatteryManager.EXTRA_LEVEL, used as the extra key for the current charge.
     */
    public static final String LEVEL = "level";

    private String TAG = this.getClass().getSimpleName();
    public ArrayList<ApplicationInfo> appList;
    private boolean isAppSelected = false;
    private FlashManager flashManager;
    private Context context;
    private SharePreferenceUtils sharePreferenceUtils;
    private AudioManager audioManager;
    private boolean isOnThisRingerMode;
    private int battery;
    private String appPackageName;


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        isActive = true;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification posted_sbn) {

        // This reads sharePreferenceUtils before the getInstance call below assigns it, so it
        // depends on onBind having set it first.
        appList = sharePreferenceUtils.getAppList();

        Iterator<ApplicationInfo> appList_Iterator = appList.iterator();

        isAppSelected = false;
        while (appList_Iterator.hasNext()) {
            ApplicationInfo appList_next = appList_Iterator.next();

            // Linear scan by package name that stops at the first match; an empty list leaves
            // isAppSelected false, so no flash starts.
            if (appList_next.getPackageName().equals(getStatusPackageName(posted_sbn))) {
                isAppSelected = true;
                break;
            }
        }
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        battery = getBatteryLevel(context);

        // Maps the current ringer mode to the user's on/off setting for that mode; any other mode
        // value counts as not allowed.
        switch (audioManager.getRingerMode()) {

            case AudioManager.RINGER_MODE_SILENT:
                isOnThisRingerMode = sharePreferenceUtils.isSilentMode();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isOnThisRingerMode = sharePreferenceUtils.isVibrateMode();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                isOnThisRingerMode = sharePreferenceUtils.isNormalMode();
                break;
            default:
                isOnThisRingerMode = false;
                break;
        }

        // All must hold: flash enabled, battery strictly above the saved threshold (at 20% with a
        // threshold of 20 nothing happens), ringer mode allowed, app selected, and DND either off
        // or the current time outside its window.
        if (sharePreferenceUtils.isFlashOnOff() && battery > sharePreferenceUtils.getBattery() && isOnThisRingerMode && isAppSelected && (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND()))) {

            flashManager = FlashManager.getInstance(500, 500, 5, isOnThisRingerMode);

            // The Runnable runs on a new thread, so this callback returns without waiting for the
            // blinking to finish.
            new Thread(flashManager).start();

        }

    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {


    }

    @Override
    public IBinder onBind(Intent intent) {
        isActive = true;
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        appList = sharePreferenceUtils.getAppList();

        return super.onBind(intent);
    }

    class NLServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    @Override
    public void onDestroy() {

        isActive = false;

        super.onDestroy();
    }

    public int getBatteryLevel(Context context) {

        int level = -1;
        int scale = -1;

        // Filter to watch when there are any charging events or the battery
        // life is shifted by one percent.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Passing a null receiver registers nothing and just returns the last sticky battery
        // broadcast.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, iFilter);

        assert batteryStatus != null;
        level = batteryStatus.getIntExtra(LEVEL, -1);
        scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // If either extra is missing, the method returns 50 instead of a computed percentage.
        if (level == -1 || scale == -1) {

            return 50;

        }
        // Percentage truncated toward zero; for example level 150 of scale 200 gives 75, and level
        // 37 of 100 gives 37.
        return (int) ((float) level / scale * 100.0f);

    }

    public int getTimeNow() {
        // Create a calendar object ant get the current time
        Calendar currentTime = Calendar.getInstance();

        // Encodes the time as HHMM in one int, for example 14:05 becomes 1405 and 00:30 becomes
        // 30, so it can be compared directly with the DND start and stop values.
        return currentTime.get(Calendar.HOUR_OF_DAY) * 100 + currentTime.get(Calendar.MINUTE);

    }

    private boolean isTimeNowDND() {
        boolean isHourBetweenDND = false;

        int dndStartTime = sharePreferenceUtils.getDNDStartTime();
        int dndStopTime = sharePreferenceUtils.getDNDStopTime();
        int timeNow = getTimeNow();

        /**
         * Check if the time is in 24-hour format or not
         */
        if (timeNow < 2400 && timeNow >= 0) {

            isHourBetweenDND = true;
        }

        // Start before stop is a same-day window with both ends inclusive, for example 900 to 1700
        // covers 1200 and 1700.
        if (dndStartTime < dndStopTime) {

            /**
             * Check if the current time is between given time of do not disturb mode
             */
            if (timeNow <= dndStopTime && timeNow >= dndStartTime) {

                isHourBetweenDND = true;

            } else {
                isHourBetweenDND = false;

            }
        } else {
            // Start after stop wraps past midnight: with 2200 to 700, both 2330 and 630 are
            // inside, while 1200 is not.
            if (dndStartTime > dndStopTime) {
                if (timeNow >= dndStartTime || timeNow <= dndStopTime) {

                    isHourBetweenDND = true;

                } else {
                    isHourBetweenDND = false;

                }

            } else {

                // Equal start and stop match only that single minute.
                if (dndStartTime == dndStopTime) {

                    isHourBetweenDND = timeNow == dndStartTime;

                } else {
                    isHourBetweenDND = false;

                }
            }


        }

        return isHourBetweenDND;


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private String getStatusPackageName(StatusBarNotification sbn) {

        // The package of the app that posted the notification, compared against the saved package
        // names.
        return sbn.getPackageName();

    }

}
