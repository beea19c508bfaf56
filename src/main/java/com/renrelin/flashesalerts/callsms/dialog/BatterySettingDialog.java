package com.renrelin.flashesalerts.callsms.dialog;

import android.widget.EditText;

import com.renrelin.flashesalerts.callsms.R;
import com.renrelin.flashesalerts.callsms.activities.MainActivity;

/**
 * Shows the minimum battery level and, on OK, saves it and shows it on the settings screen;
 * cancel leaves it.
 */
public class BatterySettingDialog extends SettingDialog {
    private final MainActivity activity;
    private final EditText etBattery;

    public BatterySettingDialog(MainActivity activity, int theme) {
        super(activity, theme, R.layout.dialog_battery_setting);
        this.activity = activity;
        etBattery = field(R.id.etBattery, sharePreferenceUtils.getBattery());
    }

    @Override
    protected void save() {
        sharePreferenceUtils.setBattery(valueOf(etBattery, sharePreferenceUtils.getBattery()));
        activity.updateBattery(sharePreferenceUtils.getBattery() + " %");
    }
}
