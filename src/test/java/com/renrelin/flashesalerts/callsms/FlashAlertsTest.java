/*
 * Drives the alert paths end to end under Robolectric, using a shadow camera 0 with a flash and a
 * torch callback that records every on and off in torch. Broadcasts and a bound
 * NotificationService act as the triggers. setUp fixes the battery at 50 percent and every flash
 * length at 20 ms and shifts the default time zone so that local time is noon, and tearDown
 * restores that zone. A blink is one true entry: assertBlinkedAndDone waits for an exact count and
 * a stopped FlashManager, and assertNoFlash checks that FlashManager's static instance is still
 * null.
 */
package com.renrelin.flashesalerts.callsms;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.renrelin.flashesalerts.callsms.alert.FlashManager;
import com.renrelin.flashesalerts.callsms.datamodel.ApplicationInfo;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls, SMS and app notifications blink the torch as the phone delivers them: broadcasts to the
 * manifest's receivers and a bound notification listener.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashAlertsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * blinks() locks this list while counting, and the flash loop runs on its own thread.
     */
    private final List<Boolean> torch = Collections.synchronizedList(new ArrayList<>());
    private final TimeZone zone = TimeZone.getDefault();
    private CameraManager cameraManager;
    private TelephonyManager telephonyManager;
    private SharePreferenceUtils prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        cameraManager = context.getSystemService(CameraManager.class);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("0", characteristics);
        // Each torch change is appended here, true for on, so one blink adds exactly one true.
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, null);
        telephonyManager = context.getSystemService(TelephonyManager.class);
        setBattery(50);
        prefs = SharePreferenceUtils.getInstance(context);
        prefs.setCallOnLength(20);
        prefs.setCallOffLength(20);
        prefs.setSMSOnLength(20);
        prefs.setSMSOffLength(20);
        // Local time is noon here, so the DND windows of the tests are fixed.
        long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
        // For example, at 09:30 UTC utcMinutes is 570, so the offset is 150 minutes (+2:30) and
        // local time reads 12:00.
        TimeZone.setDefault(new SimpleTimeZone((int) ((720 - utcMinutes) * 60000), "noon"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void setBattery(int level) {
        // Sticky, so code that registers for ACTION_BATTERY_CHANGED later still receives this
        // level out of a scale of 100.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
    }

    private void send(String action) {
        context.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast to the receivers before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ring() {
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    private int blinks() {
        synchronized (torch) {
            return Collections.frequency(torch, true);
        }
    }

    private void assertBlinkedAndDone(int times) throws InterruptedException {
        // Waits for both the exact count and the end of run(), whose finally block turns the torch
        // off, as the next line then checks.
        TestSupport.await(() -> blinks() == times && !FlashManager.getInstance().isRunning());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    private void assertNoFlash() {
        assertNull(ReflectionHelpers.getStaticField(FlashManager.class, "instance"));
    }

    /** Saves com.example.chat as the one selected app and binds the listener, as the phone does. */
    private NotificationService bindWithChatSelected() {
        ArrayList<ApplicationInfo> apps = new ArrayList<>();
        apps.add(new ApplicationInfo("com.example.chat"));
        prefs.saveAppList(apps);
        // create().bind() calls onCreate and onBind, as the system does when it binds a listener.
        return Robolectric.buildService(NotificationService.class).create().bind().get();
    }

    private static StatusBarNotification notificationFrom(String packageName) {
        // The notifications the tests post differ only in their package name.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, new Notification(),
                Process.myUserHandle(), null, 0);
    }

    @Test
    public void ringingCallBlinksUntilAnswered() throws InterruptedException {
        ring();
        // Two blinks show that the loop is cycling; going off-hook must then end run() with the
        // torch off.
        TestSupport.await(() -> blinks() >= 2);
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        TestSupport.await(() -> !FlashManager.getInstance().isRunning());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void endedCallLeavesNoListenerToFlashTheNextRing() throws InterruptedException {
        ring();
        TestSupport.await(() -> blinks() >= 1);
        // The hang-up's own broadcast is left out: Robolectric reports the state to a new listener
        // before it registers it, where a phone registers it first.
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        TestSupport.await(() -> !FlashManager.getInstance().isRunning());
        // Clears the shared instance so that assertNoFlash can tell whether the next ring creates
        // one.
        ReflectionHelpers.setStaticField(FlashManager.class, "instance", null);
        // Only the next ring's own listener, which samples this level, may decide.
        setBattery(10);
        // With the level at 10 and the minimum at 20, the ring must be refused.
        prefs.setBattery(20);
        ring();
        assertNoFlash();
    }

    @Test
    public void smsBlinksItsTimes() throws InterruptedException {
        // Times 2 must give exactly two switch-ons, after which the flash stops by itself.
        prefs.setTimes(2);
        send("android.provider.Telephony.SMS_RECEIVED");
        assertBlinkedAndDone(2);
    }

    @Test
    public void notificationOfSelectedAppBlinksFiveTimes() throws InterruptedException {
        NotificationService service = bindWithChatSelected();
        // An unselected package must not even create a FlashManager; the selected one then blinks
        // five times, although no times preference was set.
        service.onNotificationPosted(notificationFrom("com.example.other"));
        assertNoFlash();
        service.onNotificationPosted(notificationFrom("com.example.chat"));
        assertBlinkedAndDone(5);
    }

    @Test
    public void volumeChangeStopsFlashNotInNormalMode() throws InterruptedException {
        // Times 0 blinks until stopped, and normal mode false lets the volume broadcast stop it.
        FlashManager flashManager = FlashManager.getInstance(20, 20, 0, false);
        new Thread(flashManager).start();
        TestSupport.await(() -> blinks() >= 1);
        send("android.media.VOLUME_CHANGED_ACTION");
        TestSupport.await(() -> !flashManager.isRunning());
    }

    @Test
    public void masterSwitchOffBlocksSms() {
        prefs.setFlashOnOff(false);
        send("android.provider.Telephony.SMS_RECEIVED");
        assertNoFlash();
    }

    @Test
    public void smsSwitchOffBlocksSms() {
        prefs.setSMS(false);
        send("android.provider.Telephony.SMS_RECEIVED");
        assertNoFlash();
    }

    @Test
    public void callSwitchOffBlocksCall() {
        prefs.setCall(false);
        ring();
        assertNoFlash();
    }

    @Test
    public void batteryAtMinimumBlocksCall() {
        // A battery level equal to the minimum (50 and 50) already blocks, so only a level above
        // the minimum lets a call flash.
        prefs.setBattery(50);
        ring();
        assertNoFlash();
    }

    @Test
    public void ringerModeSwitchOffBlocksNotification() {
        // A vibrate ringer with the vibrate-mode switch off must block even a selected app.
        context.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        prefs.setVibrateMode(false);
        NotificationService service = bindWithChatSelected();
        service.onNotificationPosted(notificationFrom("com.example.chat"));
        assertNoFlash();
    }

    @Test
    public void dndWindowWithinDayBlocksSms() {
        prefs.setDNDOnOff(true);
        // Times are hhmm numbers: 1100 to 1300 contains noon, so the SMS is blocked.
        prefs.setDNDStartTime(1100);
        prefs.setDNDStopTime(1300);
        send("android.provider.Telephony.SMS_RECEIVED");
        assertNoFlash();
    }

    @Test
    public void dndWindowPastMidnightLetsNoonSmsFlash() throws InterruptedException {
        prefs.setTimes(1);
        prefs.setDNDOnOff(true);
        // 2200 to 600 wraps past midnight and covers 22:00 to 06:00, so noon lies outside it and
        // one blink happens.
        prefs.setDNDStartTime(2200);
        prefs.setDNDStopTime(600);
        send("android.provider.Telephony.SMS_RECEIVED");
        assertBlinkedAndDone(1);
    }
}
