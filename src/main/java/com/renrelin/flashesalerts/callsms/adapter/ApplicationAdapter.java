/*
 * Binds each ApplicationInfoToShow in the list to one row of the row_application layout, filling
 * that row's icon, name and checkbox from the item at its position.
 */
package com.renrelin.flashesalerts.callsms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.flashesalerts.callsms.R;
import com.renrelin.flashesalerts.callsms.datamodel.ApplicationInfoToShow;

import java.util.List;

/**
 * Rows of the manage-apps list: the app's icon, its name and a mark for whether it is selected.
 */
public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {

    public ApplicationAdapter(Context context, int resource, List<ApplicationInfoToShow> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row the list passes in and inflates a new one only when none is
        // given; attachToRoot false leaves adding the row to the list itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_application, parent, false);
        }
        // The checkbox only mirrors isSelected(); nothing here writes a tap back to the item.
        ApplicationInfoToShow app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.app_name)).setText(app.getName());
        ((CheckBox) convertView.findViewById(R.id.app_selected)).setChecked(app.isSelected());
        return convertView;
    }
}
