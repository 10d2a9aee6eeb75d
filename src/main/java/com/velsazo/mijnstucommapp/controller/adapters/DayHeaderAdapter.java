/*
 * Shows each event as a day header row with its day and date text, reusing recycled rows through a
 * view holder stored in the row's tag.
 */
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
 * Adapter for day headers showing the day and date of events.
 */
public class DayHeaderAdapter extends ArrayAdapter<SCFEvent> {

    /**
     * Constructor for the adapter.
     *
     * @param context         Context in which the adapter is used.
     * @param availableEvents ArrayList<SCFEvent> events that can be added to the adapter.
     */
    public DayHeaderAdapter(Context context, ArrayList<SCFEvent> availableEvents) {
        // The layout resource 0 is never used because getView inflates its own row.
        super(context, 0, availableEvents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SCFEvent event = getItem(position);
        Typeface typeFaceMain = SCFFontCache.getFromResourceId(R.string.font_main, getContext());
        DayHeaderAdapter.ViewHolder viewHolder;
        // The typeface is applied only when a row is first inflated, since recycled rows already
        // carry it, though the font is fetched from the cache on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_day_header, parent, false);
            viewHolder = new DayHeaderAdapter.ViewHolder();
            viewHolder.day = (TextView) convertView.findViewById(R.id.dashboard_day_header);
            viewHolder.day.setTypeface(typeFaceMain);
            viewHolder.date = (TextView) convertView.findViewById(R.id.dashboard_date_header);
            viewHolder.date.setTypeface(typeFaceMain);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.date.setText(event.getDate());
        // The concatenation turns getDay's value into a String, so setText always receives text.
        viewHolder.day.setText(event.getDay() + "");
        return convertView;
    }

    /**
     * Holds the two text views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView date;
        public TextView day;
    }
}
