package com.renrelin.flashesalerts.callsms.dialog;

import android.widget.EditText;

import com.renrelin.flashesalerts.callsms.R;
import com.renrelin.flashesalerts.callsms.activities.MainActivity;

/**
 * Shows the SMS flash's on and off lengths in ms and its repeat count, and saves them on OK;
 * cancel leaves them.
 */
public class SmsSettingDialog extends SettingDialog {
    private final EditText etOnLength;
    private final EditText etOffLength;
    private final EditText etTimes;

    public SmsSettingDialog(MainActivity activity, int theme) {
        super(activity, theme, R.layout.dialog_sms_setting);
        etOnLength = field(R.id.etOnLength, sharePreferenceUtils.getSMSOnLength());
        etOffLength = field(R.id.etOffLength, sharePreferenceUtils.getSMSOffLength());
        etTimes = field(R.id.etTimes, sharePreferenceUtils.getTimes());
    }

    @Override
    protected void save() {
        sharePreferenceUtils.setSMSOnLength(valueOf(etOnLength, sharePreferenceUtils.getSMSOnLength()));
        sharePreferenceUtils.setSMSOffLength(valueOf(etOffLength, sharePreferenceUtils.getSMSOffLength()));
        sharePreferenceUtils.setTimes(valueOf(etTimes, sharePreferenceUtils.getTimes()));
    }
}
