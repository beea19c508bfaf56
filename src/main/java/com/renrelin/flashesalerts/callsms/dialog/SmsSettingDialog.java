package com.renrelin.flashesalerts.callsms.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.renrelin.flashesalerts.callsms.R;
import com.renrelin.flashesalerts.callsms.activities.MainActivity;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;

/**
 * Shows the SMS flash's on and off lengths in ms and its repeat count, and saves them on OK;
 * cancel leaves them.
 */
public class SmsSettingDialog extends Dialog implements View.OnClickListener {
    private final SharePreferenceUtils sharePreferenceUtils;
    private final EditText etOnLength;
    private final EditText etOffLength;
    private final EditText etTimes;

    public SmsSettingDialog(MainActivity activity, int theme) {
        super(activity, theme);
        setContentView(R.layout.dialog_sms_setting);
        sharePreferenceUtils = activity.getSharePreferenceUtils();
        etOnLength = (EditText) findViewById(R.id.etOnLength);
        etOffLength = (EditText) findViewById(R.id.etOffLength);
        etTimes = (EditText) findViewById(R.id.etTimes);
        etOnLength.setText(String.valueOf(sharePreferenceUtils.getSMSOnLength()));
        etOffLength.setText(String.valueOf(sharePreferenceUtils.getSMSOffLength()));
        etTimes.setText(String.valueOf(sharePreferenceUtils.getTimes()));
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            sharePreferenceUtils.setSMSOnLength(valueOf(etOnLength, sharePreferenceUtils.getSMSOnLength()));
            sharePreferenceUtils.setSMSOffLength(valueOf(etOffLength, sharePreferenceUtils.getSMSOffLength()));
            sharePreferenceUtils.setTimes(valueOf(etTimes, sharePreferenceUtils.getTimes()));
        }
        dismiss();
    }

    /**
     * The number in a field; a field left empty keeps the saved value.
     */
    static int valueOf(EditText field, int saved) {
        String text = field.getText().toString();
        return text.isEmpty() ? saved : Integer.parseInt(text);
    }
}
