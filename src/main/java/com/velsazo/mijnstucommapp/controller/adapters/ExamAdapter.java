package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.studyprogress.SCFStudyProgress;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

/**
 * Fills a ListView with SCFStudyProgress entries, each row showing the entry's name and a fixed
 * subscription detail label. getView inflates a row only when no recycled view is offered. It
 * caches the row's two TextViews in a ViewHolder stored as the view's tag.
 */
public class ExamAdapter extends ArrayAdapter<SCFStudyProgress> {

    private Context context;

    private SCFStudyProgress studyProgress;

    /**
     * Constructor
     *
     * @param subs The list with all visible results
     */
    public ExamAdapter(ArrayList<SCFStudyProgress> subs, Context context) {
        super(context, 0, subs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SCFStudyProgress object = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // New rows get their fonts here, once. Recycled rows already carry them, so only the text
        // changes below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.subscription_list_row, parent, false);

            Typeface heading = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
            Typeface main = SCFFontCache.getFromResourceId(R.string.font_main, getContext());

            viewHolder = new ViewHolder();

            viewHolder.longName = (TextView) convertView.findViewById(R.id.subscription_list_row_description);
            viewHolder.longName.setTypeface(heading);

            viewHolder.type = (TextView) convertView.findViewById(R.id.subscription_list_row_type);
            viewHolder.type.setTypeface(main);

            convertView.setTag(viewHolder);
        } else {
            // The tag is always a ViewHolder, because every inflated row stores one before it is
            // returned.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.longName.setText(object.getName());
        // The second line is the same string resource for every row, not data from the item.
        viewHolder.type.setText(R.string.subscription_detail);

        return convertView;
    }


    private static class ViewHolder {
        public TextView longName;
        public TextView type;
    }
}
