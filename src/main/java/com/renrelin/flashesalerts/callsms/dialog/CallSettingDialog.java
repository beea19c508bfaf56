/*
 * Edits the call flash's on and off lengths: the constructor fills both fields from the saved
 * preferences, and save(), which SettingDialog runs on OK, writes them back.
 */
package com.renrelin.flashesalerts.callsms.dialog;

import android.widget.EditText;

import com.renrelin.flashesalerts.callsms.R;
import com.renrelin.flashesalerts.callsms.activities.MainActivity;

/**
 * Shows the call flash's on and off lengths in ms and saves them on OK; cancel leaves them.
 */
public class CallSettingDialog extends SettingDialog {
    private final EditText etOnLength;
    private final EditText etOffLength;

    public CallSettingDialog(MainActivity activity, int theme) {
        super(activity, theme, R.layout.dialog_call_setting);
        etOnLength = field(R.id.etOnLength, sharePreferenceUtils.getCallOnLength());
        etOffLength = field(R.id.etOffLength, sharePreferenceUtils.getCallOffLength());
    }

    @Override
    protected void save() {
        // The saved value is passed as the fallback, so a cleared field leaves its length
        // unchanged; an empty on field with 20 saved stays 20.
        sharePreferenceUtils.setCallOnLength(valueOf(etOnLength, sharePreferenceUtils.getCallOnLength()));
        sharePreferenceUtils.setCallOffLength(valueOf(etOffLength, sharePreferenceUtils.getCallOffLength()));
    }
}
