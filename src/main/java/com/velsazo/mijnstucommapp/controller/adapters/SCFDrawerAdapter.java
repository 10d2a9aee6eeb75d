/*
 * Draws drawer menu items as rows with an icon and a title, reusing a recycled row when one is
 * given.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.framework.UI.SCFDrawerItem;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

public class SCFDrawerAdapter extends ArrayAdapter<SCFDrawerItem> {
    /**
     * getView ignores resourceId and always inflates drawer_menu_row.
     */
    public SCFDrawerAdapter(Context context, int resourceId, ArrayList<SCFDrawerItem> drawerItems) {
        super(context, resourceId, drawerItems);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SCFDrawerItem drawerItem = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_menu_row, parent, false);
        }

        // There is no view holder, so both views are looked up on every call, including for reused
        // rows.
        TextView title = convertView.findViewById(R.id.drawer_item_title);
        ImageView icon = convertView.findViewById(R.id.drawer_item_icon);

        title.setText(drawerItem.getName());
        // getIcon is used as a drawable resource id.
        icon.setImageResource(drawerItem.getIcon());

        return convertView;
    }
}
