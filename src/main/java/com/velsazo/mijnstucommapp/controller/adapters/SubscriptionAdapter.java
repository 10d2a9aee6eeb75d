/*
 * Fills a ListView with subscriptions, each row showing the subscription's name and a fixed
 * resource string. New rows are inflated and given fonts only when no recycled view is offered.
 * The looked-up TextViews are stored in a ViewHolder tag for reuse.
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
import com.velsazo.framework.timetable.SCFSubscription;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

public class SubscriptionAdapter extends ArrayAdapter<SCFSubscription> {

    /**
     * Caches the row's two TextViews, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView longName;
        public TextView type;
    }

    public SubscriptionAdapter(Context context, ArrayList<SCFSubscription> subscriptions) {
       super(context, 0, subscriptions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       // Get the data item for this position
       SCFSubscription subscription = getItem(position);
       // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder holder;
       // A null convertView means no row to recycle. Typefaces set here stay on the view for every
       // later reuse.
       if (convertView == null) {
		   convertView = LayoutInflater.from(getContext()).inflate(R.layout.subscription_list_row, parent, false);

		   Typeface fontNameHeading = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
		   Typeface fontMain = SCFFontCache.getFromResourceId(R.string.font_main, getContext());

		   holder = new ViewHolder();
		   holder.longName = (TextView) convertView.findViewById(R.id.subscription_list_row_description);
		   holder.longName.setTypeface(fontNameHeading);
		   holder.type = (TextView) convertView.findViewById(R.id.subscription_list_row_type);
		   holder.type.setTypeface(fontMain);

		   convertView.setTag(holder);
	   }
	   else
	   {
		   // The tag was set when this row was first inflated.
		   holder = (ViewHolder) convertView.getTag();
	   }


		holder.longName.setText(subscription.getName());
		// Every row gets the same text from R.string.subscription_detail, and only the name comes
		// from the subscription.
		holder.type.setText(R.string.subscription_detail);
		// Return the completed view to render on screen
		return convertView;
   }
}
