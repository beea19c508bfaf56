package com.renrelin.flashesalerts.callsms.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.renrelin.flashesalerts.callsms.R;
import com.renrelin.flashesalerts.callsms.activities.MainActivity;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;

/**
 * What the three setting dialogs share: fields that open with the saved values, OK that saves
 * them and Cancel that leaves them.
 */
abstract class SettingDialog extends Dialog implements View.OnClickListener {
    protected final SharePreferenceUtils sharePreferenceUtils;

    SettingDialog(MainActivity activity, int theme, int layout) {
        super(activity, theme);
        setContentView(layout);
        sharePreferenceUtils = activity.getSharePreferenceUtils();
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    /**
     * Saves the fields' values; runs on OK.
     */
    protected abstract void save();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            save();
        }
        dismiss();
    }

    /**
     * The field with the given id, showing the saved value.
     */
    protected EditText field(int id, int saved) {
        EditText field = (EditText) findViewById(id);
        field.setText(String.valueOf(saved));
        return field;
    }

    /**
     * The number in a field; a field left empty keeps the saved value.
     */
    protected static int valueOf(EditText field, int saved) {
        String text = field.getText().toString();
        return text.isEmpty() ? saved : Integer.parseInt(text);
    }
}
