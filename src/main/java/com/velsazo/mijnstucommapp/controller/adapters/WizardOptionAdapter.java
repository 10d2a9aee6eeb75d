package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.timetable.SCFKeyValue;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

/**
 * One row per key-value pair, and only the key is shown.
 */
public class WizardOptionAdapter extends ArrayAdapter<SCFKeyValue> {
    public WizardOptionAdapter(Context context, ArrayList<SCFKeyValue> timetableOptions) {
        // 0 is passed as the resource because getView inflates wizard_option_list_row itself.
        super(context, 0, timetableOptions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SCFKeyValue event = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // The holder and the heading font are set up only when a row is inflated. Recycled rows
        // get both back from their tag.
        if (convertView == null) {
            // Create a holder
            viewHolder = new ViewHolder();

            // Get the font from the cache
            Typeface heading = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.wizard_option_list_row, parent, false);

            // Lookup view for populating data
            viewHolder.title = (TextView) convertView.findViewById(R.id.wizard_option_title);
            viewHolder.title.setTypeface(heading);


            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        viewHolder.title.setText(event.getKey());

        // Return the completed view to render on screen
        return convertView;
    }

    private static class ViewHolder {
        public TextView title;
    }
}
