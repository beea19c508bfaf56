/*
 * Receives broadcasts and drives the flash alert for incoming calls. A phone-state broadcast
 * samples the battery level and registers a new PhoneListener with TelephonyManager, which
 * listens until the phone is idle again. When the phone rings, that listener checks the saved
 * switch for the current ringer mode, the master and call switches, the battery threshold and the
 * DND window, then runs the shared FlashManager on a new thread. The listener reads fields that
 * onReceive fills, so onReceive must run before any callback, and a volume-changed broadcast stops
 * a FlashManager that is not in normal mode.
 */
package com.renrelin.flashesalerts.callsms.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renrelin.flashesalerts.callsms.alert.FlashManager;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;

import java.util.Calendar;

public class CallEvent extends BroadcastReceiver {
    private SharePreferenceUtils sharePreferenceUtils;
    private FlashManager flashManager;
    private AudioManager audioManager;
    private Context context;
    /**
     * Set on each ringing callback from the saved switch for the current ringer mode.
     */
    private boolean isOnThisRingerMode;
    /**
     * Percentage sampled once per phone-state broadcast and compared later in the listener.
     */
    private int battery;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String action = intent.getAction();

        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            //Incoming call
            battery = getBatteryLevel(context);
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Call-state changes arrive in PhoneListener, which reads this receiver's fields
            // rather than its own copies.
            telephony.listen(new PhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);

        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            flashManager = FlashManager.getInstance();
            // The no-argument getInstance returns the shared FlashManager, and a volume change
            // stops it unless it reports normal mode.
            if (!flashManager.isNormalMode()) {
                flashManager.stop();
            }
        }
    }


    private class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                //Phone is ringing
                case TelephonyManager.CALL_STATE_RINGING:
                    // Maps the ringer mode to its saved switch; any other mode value blocks the
                    // flash.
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


                    // All four must hold; the battery test is strict, so a threshold of 20 with a
                    // level of 20 gives no flash.
                    if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isCall() && battery > sharePreferenceUtils.getBattery() && isOnThisRingerMode) {
                        // Reduces to: flash when DND is off or the current time lies outside the
                        // DND window.
                        if (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND())) {
                            // Passes 0 as the repeat count, where SMS alerts pass the saved times.
                            flashManager = FlashManager.getInstance(sharePreferenceUtils.getCallOnLength(), sharePreferenceUtils.getCallOffLength(), 0, isOnThisRingerMode);
                            new Thread(flashManager).start();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // The call is over, so this listener stops listening and a later ring reaches
                    // only the listener that its own broadcast registers.
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                    break;
            }

            // Answering or ending the call stops a running flash; ringing has just started it.
            if (state != TelephonyManager.CALL_STATE_RINGING && flashManager != null && flashManager.isRunning()) {
                flashManager.stop();
            }
        }
    }


    /**
     * Registering a null receiver for the sticky battery broadcast returns the last battery intent
     * without registering anything.
     */
    public int getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        assert batteryIntent != null;
        int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int level;
        if (rawlevel != -1 && scale != -1) {
            // Scales to a percentage and truncates, e.g. level 45 of scale 50 gives 90; if either
            // extra is missing the level is taken as 50.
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
        // Encodes the time as HHMM, e.g. 07:05 becomes 705 and 23:59 becomes 2359.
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
        // A normal window includes both ends, e.g. 900 to 1700 makes both 1700 and 1200 count as
        // DND.
        if (dndStart < dndStop) {
            isHourBetweenDND = timeNow <= dndStop && timeNow >= dndStart;
        } else if (dndStart > dndStop) {
            // The DND window wraps past midnight
            isHourBetweenDND = !(timeNow < dndStart && timeNow > dndStop);
        } else if (dndStart == dndStop) {
            // Equal start and stop make only that single minute count as DND, e.g. both 0 blocks
            // only 00:00.
            isHourBetweenDND = timeNow == dndStart;
        }
        return isHourBetweenDND;
    }
}
