package com.renrelin.flashesalerts.callsms.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.renrelin.flashesalerts.callsms.R;
import com.renrelin.flashesalerts.callsms.activities.MainActivity;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;

/**
 * Shows the call flash's on and off lengths in ms and saves them on OK; cancel leaves them.
 */
public class CallSettingDialog extends Dialog implements View.OnClickListener {
    private final SharePreferenceUtils sharePreferenceUtils;
    private final EditText etOnLength;
    private final EditText etOffLength;

    public CallSettingDialog(MainActivity activity, int theme) {
        super(activity, theme);
        setContentView(R.layout.dialog_call_setting);
        sharePreferenceUtils = activity.getSharePreferenceUtils();
        etOnLength = (EditText) findViewById(R.id.etOnLength);
        etOffLength = (EditText) findViewById(R.id.etOffLength);
        etOnLength.setText(String.valueOf(sharePreferenceUtils.getCallOnLength()));
        etOffLength.setText(String.valueOf(sharePreferenceUtils.getCallOffLength()));
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            sharePreferenceUtils.setCallOnLength(SmsSettingDialog.valueOf(etOnLength, sharePreferenceUtils.getCallOnLength()));
            sharePreferenceUtils.setCallOffLength(SmsSettingDialog.valueOf(etOffLength, sharePreferenceUtils.getCallOffLength()));
        }
        dismiss();
    }
}
