/*
 * Robolectric tests of MainActivity, the settings screen, driven through real clicks on its
 * switches, rows and dialogs. The tests then read the results back through SharePreferenceUtils
 * and the displayed text. Each dialog is fetched with ShadowDialog.getLatestDialog right after the
 * click that opens it and is closed by its own OK, Cancel or positive button. Permission results
 * are passed straight to onRequestPermissionsResult, using request code 1 from the start-up
 * request.
 */
package com.renrelin.flashesalerts.callsms;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.renrelin.flashesalerts.callsms.activities.MainActivity;
import com.renrelin.flashesalerts.callsms.activities.ManageAppActivity;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: saved values on opening, the switches, the three dialogs, the DND time
 * pickers and the permissions asked for on start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp rather than at declaration so it is fetched only after the singleton has been
     * cleared.
     */
    private SharePreferenceUtils prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs = SharePreferenceUtils.getInstance(context);
    }

    private MainActivity open() {
        // setup() takes the activity through create, start and resume, so views, listeners and the
        // start-up permission request are in place.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SwitchCompat switchOf(MainActivity activity, int id) {
        return (SwitchCompat) activity.findViewById(id);
    }

    /**
     * Only changes the field; nothing is saved until the dialog's OK button is clicked.
     */
    private static void fill(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    @Test
    public void launcherOpensSettingsScreenAndAsksPermissions() throws Exception {
        // Resolved from the manifest; if MainActivity were not the launcher entry this would be
        // null and the next line would throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // With fresh preferences the title shows the title_off string; turning the master switch
        // off changes it to title.
        assertEquals(context.getString(R.string.title_off), text(activity, R.id.tvTitle));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The denial test passes this same code 1, and the permission order below is the order of
        // its grant results.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}, request.requestedPermissions);
    }

    @Test
    public void opensWithSavedValuesAndKeepsThem() {
        prefs.setCall(false);
        prefs.setVibrateMode(false);
        prefs.setDNDOnOff(true);
        // DND times are stored as hours times 100 plus minutes: 2230 shows as "22:30" and 615 as
        // "06:15", with the hour zero-padded.
        prefs.setDNDStartTime(2230);
        prefs.setDNDStopTime(615);
        prefs.setBattery(20);
        // The screen is opened twice. The first opening must not overwrite the stored values, and
        // the checks at the end confirm they are unchanged.
        open();
        MainActivity activity = open();
        assertFalse(switchOf(activity, R.id.ivCallOnOff).isChecked());
        // With the call switch off, its row stops taking clicks, so the call dialog cannot open.
        assertFalse(activity.findViewById(R.id.rlCallOnOff).isClickable());
        // SMS was never set, so this checks the default is on.
        assertTrue(switchOf(activity, R.id.ivSMSOnOff).isChecked());
        assertFalse(switchOf(activity, R.id.ivVibrateMode).isChecked());
        assertTrue(switchOf(activity, R.id.ivDNDTitle).isChecked());
        assertEquals("22:30", text(activity, R.id.tvDNDStartTime));
        assertEquals("06:15", text(activity, R.id.tvDNDEndTime));
        assertEquals("20 %", text(activity, R.id.tvBatteryPercent));
        assertFalse(prefs.isCall());
        assertTrue(prefs.isDNDOnOff());
    }

    @Test
    public void masterSwitchTurnsEveryRowOffAndOn() {
        MainActivity activity = open();
        // Master switch off: the flag is saved as false, the title text changes, child switches
        // are disabled and rows stop taking clicks. A second click restores all of them.
        switchOf(activity, R.id.ivFlashOnOff).performClick();
        assertFalse(prefs.isFlashOnOff());
        assertEquals(context.getString(R.string.title), text(activity, R.id.tvTitle));
        assertFalse(switchOf(activity, R.id.ivCallOnOff).isEnabled());
        assertFalse(activity.findViewById(R.id.rlBattery).isClickable());
        switchOf(activity, R.id.ivFlashOnOff).performClick();
        assertTrue(prefs.isFlashOnOff());
        assertTrue(switchOf(activity, R.id.ivCallOnOff).isEnabled());
        assertTrue(activity.findViewById(R.id.rlBattery).isClickable());
    }

    @Test
    public void switchesAndRingerRowsSaveTheirValue() {
        MainActivity activity = open();
        switchOf(activity, R.id.ivSMSOnOff).performClick();
        // The click goes to the row, not to its switch, yet it still flips the switch and saves
        // the new value.
        activity.findViewById(R.id.rlSilentMode).performClick();
        assertFalse(prefs.isSMS());
        assertFalse(switchOf(activity, R.id.ivSilentMode).isChecked());
        assertFalse(prefs.isSilentMode());
        activity.findViewById(R.id.rlAppSetting).performClick();
        assertEquals(ManageAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callDialogSavesLengths() {
        MainActivity activity = open();
        // The dialog opens with the saved on-length, 500 by default, and saves the typed numbers
        // only when OK is pressed.
        activity.findViewById(R.id.rlCallOnOff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("500", ((EditText) dialog.findViewById(R.id.etOnLength)).getText().toString());
        fill(dialog, R.id.etOnLength, "300");
        fill(dialog, R.id.etOffLength, "700");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(300, prefs.getCallOnLength());
        assertEquals(700, prefs.getCallOffLength());
    }

    @Test
    public void smsDialogSavesOnOkAndNothingOnCancel() {
        MainActivity activity = open();
        activity.findViewById(R.id.rlSMSOnOff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, R.id.etTimes, "9");
        // Cancel drops the typed 9, so the stored count stays at its default of 3.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertEquals(3, prefs.getTimes());
        activity.findViewById(R.id.rlSMSOnOff).performClick();
        // Opening the row again creates a new dialog, so the latest one is read again.
        dialog = ShadowDialog.getLatestDialog();
        fill(dialog, R.id.etOnLength, "100");
        fill(dialog, R.id.etOffLength, "200");
        fill(dialog, R.id.etTimes, "4");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(100, prefs.getSMSOnLength());
        assertEquals(200, prefs.getSMSOffLength());
        assertEquals(4, prefs.getTimes());
    }

    @Test
    public void batteryDialogSavesAndShowsLevel() {
        MainActivity activity = open();
        activity.findViewById(R.id.rlBattery).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, R.id.etBattery, "30");
        // OK saves 30 and refreshes the percent label in the same "N %" form used when the screen
        // opens.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(30, prefs.getBattery());
        assertEquals("30 %", text(activity, R.id.tvBatteryPercent));
    }

    @Test
    public void pickedDndTimeIsStoredAndShown() {
        MainActivity activity = open();
        // DND is switched on first; then the end row opens a TimePickerDialog.
        switchOf(activity, R.id.ivDNDTitle).performClick();
        activity.findViewById(R.id.rlDNDEnd).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:05 becomes 7 * 100 + 5 = 705 in storage and "07:05" on screen.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(705, prefs.getDNDStopTime());
        assertEquals("07:05", text(activity, R.id.tvDNDEndTime));
    }

    @Test
    public void deniedPermissionFinishesScreen() {
        MainActivity activity = open();
        // Only the first result is a denial; the names array holds nulls. That single denial is
        // enough to finish the screen.
        activity.onRequestPermissionsResult(1, new String[4], new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        // The default true makes the check meaningful: only a write of false under
        // "checkWriteStorage" in the "SDKGift" preferences passes.
        assertFalse(context.getSharedPreferences("SDKGift", Context.MODE_PRIVATE).getBoolean("checkWriteStorage", true));
    }

    @Test
    public void interruptedPermissionRequestKeepsScreen() {
        MainActivity activity = open();
        // Empty arrays are what Android delivers when a permission request is interrupted; in that
        // case the screen stays open.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
    }
}
