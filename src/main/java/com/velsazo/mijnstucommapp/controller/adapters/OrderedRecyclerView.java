/*
 * An abstract base adapter whose rows come from a string array of keys. The row count is the
 * array's length, and the key at each position goes to the subclass's view-type and bind hooks. By
 * default every row uses one view type and a MainViewHolder inflated from detail_list_row.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;

public abstract class OrderedRecyclerView<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private static final int VIEW_TYPE_MAIN = 0;
    private String[] visibilityArray;

    OrderedRecyclerView(String[] visibilityArray) {
        this.visibilityArray = visibilityArray;
    }

    /**
     * Subclasses override this to pick a view type from the row's key. The default gives every row
     * the same type.
     */
    protected int getItemViewType(int position, String item) {
        return VIEW_TYPE_MAIN;
    }

    protected abstract void onBindViewHolder(T holder, int position, String item);

    /**
     * Text that is only whitespace counts as empty, so "  " hides the view. A hidden view keeps
     * whatever text it had before.
     */
    void setTextHideViewWhenEmpty(TextView view, String text) {
        if (!text.trim().isEmpty()) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return visibilityArray.length;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        onBindViewHolder(holder, position, visibilityArray[position]);
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_list_row, parent, false);
        // The cast is unchecked. A subclass whose T is not a supertype of MainViewHolder must
        // override this method.
        return (T) new MainViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(position, visibilityArray[position]);
    }


    class MainViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView detail;

        MainViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.detail_list_row_title);
            detail = (TextView) v.findViewById(R.id.detail_list_row_detail);
        }
    }
}
