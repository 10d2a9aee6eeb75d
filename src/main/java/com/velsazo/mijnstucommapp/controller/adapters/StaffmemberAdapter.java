/*
 * Lists staff members in three text columns. The string array resource
 * listview_staffmember_visibility sets what each column shows, and lookupItem maps each key to a
 * field. Row views and fonts are set up once per inflated row and kept in a tag-stored holder.
 * Each call then only fills in text.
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
import com.velsazo.framework.staffmembers.SCFStaffmember;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

public class StaffmemberAdapter extends ArrayAdapter<SCFStaffmember> {

    public StaffmemberAdapter(Context context, ArrayList<SCFStaffmember> person) {
        super(context, 0, person);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SCFStaffmember staffmember = getItem(position);
        ViewHolder holder;

        // The name row uses the main font, while the reason and academy rows use the heading font.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.staffmember_list_row, parent, false);

            // Set fonts
            Typeface headingFont = SCFFontCache.getFromResourceId(R.string.font_heading,getContext());
            Typeface mainFont = SCFFontCache.getFromResourceId(R.string.font_main,getContext());

            holder = new ViewHolder();
            holder.topTextView = (TextView) convertView.findViewById(R.id.staffmember_list_row_name);
            holder.topTextView.setTypeface(mainFont);

            holder.bottomTextView = (TextView) convertView.findViewById(R.id.staffmember_list_row_reason);
            holder.bottomTextView.setTypeface(headingFont);

            holder.rightTextView = (TextView) convertView.findViewById(R.id.staffmember_list_row_academy);
            holder.rightTextView.setTypeface(headingFont);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The configuration is read again on every getView call.
        String[] configuredList = getContext().getResources().getStringArray(R.array.listview_staffmember_visibility);

        // Only exactly three keys are used. Two or four keys fall back to the defaults, which are
        // name, status notes and academy. For example, {"listview_show_academy",
        // "listview_show_name", "listview_show_reason"} puts the academy on top.
        if (configuredList != null && configuredList.length == 3) {
            holder.topTextView.setText(lookupItem(configuredList[0], staffmember));
            holder.bottomTextView.setText(lookupItem(configuredList[1], staffmember));
            holder.rightTextView.setText(lookupItem(configuredList[2], staffmember));
        } else {
            holder.topTextView.setText(staffmember.getName());
            // The default bottom line reads the notes through the member's status object.
            holder.bottomTextView.setText(staffmember.getStatus().getNotes());
            holder.rightTextView.setText(staffmember.getAcademy());
        }

        return convertView;
    }

    /**
     * Turns a configuration key into the matching staff member field. Any other key shows "-".
     */
    private String lookupItem(String item, SCFStaffmember staffmember) {
        switch (item) {
            case "listview_show_name":
                return staffmember.getName();
            case "listview_show_reason":
                return staffmember.getStatus().getNotes();
            case "listview_show_academy":
                return staffmember.getAcademy();
            default:
                return "-";
        }
    }

    /**
     * Holds the three text views so a reused row skips the lookups.
     */
    private static class ViewHolder {
        public TextView topTextView;
        public TextView bottomTextView;
        public TextView rightTextView;
    }
}
