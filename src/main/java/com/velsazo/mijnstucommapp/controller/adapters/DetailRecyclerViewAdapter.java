/*
 * Shows a fixed list of label/value rows in a RecyclerView. Each SCFDetailItem supplies a title
 * string resource, a detail text and a color resource. onCreateViewHolder inflates one row layout,
 * and DetailViewHolder looks up its two TextViews once, so onBindViewHolder only has to fill them.
 * The list passed in is held by reference and sized through getItemCount.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

public class DetailRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SCFDetailItem> detailItems;

    public DetailRecyclerViewAdapter(ArrayList<SCFDetailItem> detailItems) {
        this.detailItems = detailItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.detail_list_row, viewGroup, false);
        return new DetailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds a DetailViewHolder, so there
        // is a single view type.
        DetailViewHolder viewHolder = (DetailViewHolder) holder;
        SCFDetailItem detailItem = detailItems.get(position);

        // Set title from resources
        Resources resources = holder.itemView.getResources();
        viewHolder.title.setText(resources.getString(detailItem.getTitleId()));

        // Set detail text
        String detailText = detailItem.getDetailString();
        // Null or empty detail text is shown as "-" so the row never appears blank.
        if (detailText == null || detailText.isEmpty()) {
            detailText = "-";
        }
        viewHolder.detail.setText(detailText);

        // Set color
        int colorResource = detailItem.getColor();
        // getColor returns a color resource id, not a color value, and ContextCompat resolves it
        // to an ARGB int.
        viewHolder.detail.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), colorResource));
    }

    @Override
    public int getItemCount() {
        return detailItems.size();
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView detail;

        /*
         * Constructor
         */
        public DetailViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.detail_list_row_title);
            detail = (TextView) itemView.findViewById(R.id.detail_list_row_detail);
        }
    }
}
