package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

/**
 * One row per event, showing its long name, time span and locations.
 */
public class TimeTableAdapter extends ArrayAdapter<SCFEvent> {
    public TimeTableAdapter(Context context, ArrayList<SCFEvent> events) {
        super(context, 0, events);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SCFEvent event = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Fonts are applied only when a row is inflated. Recycled rows keep them and get their
        // views back from the tag holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.timetable_list_row, parent, false);

            // Get the font from the cache
            Typeface heading = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
            Typeface mainFont = SCFFontCache.getFromResourceId(R.string.font_main, getContext());

            // Create a holder
            viewHolder = new ViewHolder();

            // Lookup view for populating data
            viewHolder.longName = (TextView) convertView.findViewById(R.id.timetable_list_row_name);
            viewHolder.longName.setTypeface(heading);
            viewHolder.date = (TextView) convertView.findViewById(R.id.timetable_list_row_time);
            viewHolder.date.setTypeface(mainFont);
            viewHolder.location = (TextView) convertView.findViewById(R.id.timetable_list_row_room);
            viewHolder.location.setTypeface(mainFont);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        viewHolder.longName.setText(event.getNameLong());
        // Start and end are joined with " - ", so a start of 09:00 and an end of 10:30 read "09:00
        // - 10:30".
        String eventContent = event.getStartTime() + " - " + event.getEndTime();
        viewHolder.date.setText(eventContent);
        viewHolder.location.setText(event.getLocations());

        // Return the completed view to render on screen
        return convertView;
    }

    private static class ViewHolder {
        public TextView longName;
        public TextView date;
        public TextView location;
    }
}
