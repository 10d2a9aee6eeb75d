package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.timetable.SCFSubscription;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

/**
 * Lists subscriptions, one row each with the subscription name and a fixed detail label.
 */
public class SubscriptionDetailAdapter extends ArrayAdapter<SCFSubscription> {
    public SubscriptionDetailAdapter(Context context, ArrayList<SCFSubscription> SCFSubscription) {
        // The resource id 0 is never used, because getView inflates subscription_list_row itself.
        super(context, 0, SCFSubscription);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SCFSubscription subscription = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Fonts are looked up and applied only when a row is inflated. A recycled row keeps them
        // and gets its views back through the tag holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.subscription_list_row, parent, false);

            // Get the font from the cache
            Typeface heading = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
            Typeface mainFont = SCFFontCache.getFromResourceId(R.string.font_main, getContext());

            // Create a holder
            viewHolder = new ViewHolder();

            // Lookup view for populating data
            viewHolder.longName = (TextView) convertView.findViewById(R.id.subscription_list_row_description);
            viewHolder.longName.setTypeface(heading);
            viewHolder.type = (TextView) convertView.findViewById(R.id.subscription_list_row_type);
            viewHolder.type.setTypeface(mainFont);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        viewHolder.longName.setText(subscription.getName());
        // Every row gets the same string resource here; only the name depends on the item.
        viewHolder.type.setText(R.string.subscription_detail);

        // Return the completed view to render on screen
        return convertView;
    }

    private static class ViewHolder {
        public TextView longName;
        public TextView type;
    }
}
