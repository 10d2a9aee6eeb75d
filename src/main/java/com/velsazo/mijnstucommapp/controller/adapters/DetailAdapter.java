package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

/**
 * Adapter for List that displays detail information of an item
 */
public class DetailAdapter extends ArrayAdapter<SCFDetailItem> {
    private boolean isClickable;

    public DetailAdapter(Context context, ArrayList<SCFDetailItem> availableInfo) {
        // Rows are clickable unless stated otherwise.
        this(context, availableInfo, true);
    }

    /**
     * Constructor for the adapter.
     *
     * @param context        Context in which adapter is used.
     * @param availableInfo  ArrayList<DetailItem> displayed detail items in the list
     * @param clickableItems boolean that indicates if items should be clickable or not
     */
    public DetailAdapter(Context context, ArrayList<SCFDetailItem> availableInfo, boolean clickableItems) {
        // Resource 0 because getView inflates its own row layout.
        super(context, 0, availableInfo);
        isClickable = clickableItems;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SCFDetailItem singleDetailItem = getItem(position);
        Typeface typefaceHeading;
        Typeface typefaceMain;
        Resources resources = getContext().getResources();

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;
        if (convertView == null) {
            // Typefaces are set only on fresh rows; recycled rows keep the ones already applied.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.detail_list_row, parent, false);
            // Get typefaces
            typefaceHeading = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
            typefaceMain = SCFFontCache.getFromResourceId(R.string.font_main, getContext());
            // Lookup view for data population
            viewHolder = new DetailAdapter.ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.detail_list_row_title);
            viewHolder.title.setTypeface(typefaceHeading);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.detail_list_row_detail);
            viewHolder.detail.setTypeface(typefaceMain);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (DetailAdapter.ViewHolder) convertView.getTag();
        }
        // Populate the data from the data object via the viewHolder object
        viewHolder.title.setText(resources.getString(singleDetailItem.getTitleId()));
        viewHolder.detail.setText(singleDetailItem.getDetailString());
        viewHolder.detail.setTextColor(resources.getColor(singleDetailItem.getColor()));

        // If items are not clickable, set the click listener to null.
        if (!isClickable) {
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    // ViewHolder pattern, store each of the data views placed in the template
    private static class ViewHolder {
        public TextView title;
        public TextView detail;
    }

}
