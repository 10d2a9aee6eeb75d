/*
 * Shows each "other setting" string as a row, with a fixed detail text under its name.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

public class SettingsOtherAdapter extends ArrayAdapter<String> {

    public SettingsOtherAdapter(Context context, ArrayList<String> exams) {
        super(context, 0, exams);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String otherSetting = getItem(position);

        // There is no view holder. Fonts and views are fetched on every call, even for reused
        // rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.settings_other_list_row, parent, false);
        }

        // Set fonts
        Typeface headingFont = SCFFontCache.getFromResourceId(R.string.font_heading,getContext());
        Typeface mainFont = SCFFontCache.getFromResourceId(R.string.font_main,getContext());

        TextView name = (TextView) convertView.findViewById(R.id.settings_list_row_name);
        name.setTypeface(headingFont);

        TextView detail = (TextView) convertView.findViewById(R.id.settings_list_row_detail);
        detail.setTypeface(mainFont);

        name.setText(otherSetting);
        // Every row gets the same logout_detail text, whatever its item.
        detail.setText(convertView.getResources().getString(R.string.logout_detail));

        return convertView;
    }
}
