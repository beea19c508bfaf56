package com.renrelin.flashesalerts.callsms.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.renrelin.flashesalerts.callsms.R;
import com.renrelin.flashesalerts.callsms.activities.MainActivity;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;

/**
 * Shows the minimum battery level and, on OK, saves it and shows it on the settings screen;
 * cancel leaves it.
 */
public class BatterySettingDialog extends Dialog implements View.OnClickListener {
    private final MainActivity activity;
    private final SharePreferenceUtils sharePreferenceUtils;
    private final EditText etBattery;

    public BatterySettingDialog(MainActivity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        setContentView(R.layout.dialog_battery_setting);
        sharePreferenceUtils = activity.getSharePreferenceUtils();
        etBattery = (EditText) findViewById(R.id.etBattery);
        etBattery.setText(String.valueOf(sharePreferenceUtils.getBattery()));
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            sharePreferenceUtils.setBattery(SmsSettingDialog.valueOf(etBattery, sharePreferenceUtils.getBattery()));
            activity.updateBattery(sharePreferenceUtils.getBattery() + " %");
        }
        dismiss();
    }
}
