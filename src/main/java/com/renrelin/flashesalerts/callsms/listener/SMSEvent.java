/*
 * Treats every broadcast it receives as an incoming message, without checking the action. It
 * samples the battery, picks the saved switch for the current ringer mode and, when the master and
 * SMS switches, the battery threshold and the DND window all allow it, runs the shared
 * FlashManager on a new thread. It uses the SMS on and off lengths and the saved repeat count. The
 * battery, clock and DND helpers follow the same rules as in CallEvent.
 */
package com.renrelin.flashesalerts.callsms.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.renrelin.flashesalerts.callsms.alert.FlashManager;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;

import java.util.Calendar;

public class SMSEvent extends BroadcastReceiver {
    private SharePreferenceUtils sharePreferenceUtils;
    private FlashManager flashManager;
    private AudioManager audioManager;
    private Context context;
    private boolean isOnThisRingerMode;
    private int battery;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Sampled on every broadcast, before any setting is checked.
        battery = getBatteryLevel(context);
        // Any ringer mode other than silent, vibrate or normal leaves the flash off.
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

        // The battery test is strict: a level equal to the saved threshold gives no flash.
        if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isSMS() && battery > sharePreferenceUtils.getBattery() && isOnThisRingerMode) {
            if (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND())) {
                // Unlike calls, passes the saved repeat count, which defaults to 3.
                flashManager = FlashManager.getInstance(sharePreferenceUtils.getSMSOnLength(), sharePreferenceUtils.getSMSOffLength(), sharePreferenceUtils.getTimes(), isOnThisRingerMode);
                new Thread(flashManager).start();
            }
        }


    }

    public int getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        assert batteryIntent != null;
        int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int level;
        if (rawlevel != -1 && scale != -1) {
            // Truncating percentage, e.g. level 45 of scale 50 gives 90; if either extra is
            // missing the level is taken as 50.
            level = (int) ((float) rawlevel / scale * 100.0F);
        } else {
            level = 50;
        }
        return level;
    }

    public int getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        // HHMM form matching the stored DND times, e.g. 22:30 is 2230.
        return h * 100 + m;
    }

    private boolean isTimeNowDND() {
        int dndStart = sharePreferenceUtils.getDNDStartTime();
        int dndStop = sharePreferenceUtils.getDNDStopTime();
        int timeNow = getTimeNow();
        boolean isHourBetweenDND = false;
        if (timeNow < 2400 && timeNow >= 0) {
            isHourBetweenDND = true;
        }
        // Traced with start 2200 and stop 600: 2330 is not between 600 and 2200, so it is DND,
        // while 1200 is not.
        if (dndStart < dndStop) {
            isHourBetweenDND = timeNow <= dndStop && timeNow >= dndStart;
        } else if (dndStart > dndStop) {
            // The DND window wraps past midnight
            isHourBetweenDND = !(timeNow < dndStart && timeNow > dndStop);
        } else if (dndStart == dndStop) {
            isHourBetweenDND = timeNow == dndStart;
        }
        return isHourBetweenDND;
    }
}
