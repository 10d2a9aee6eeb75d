/*
 * Wraps one row's view for an InfoBoxAdapter. Subclasses fill it in bind, and InfoBoxView stores
 * the item click listener on it after binding.
 */
package com.velsazo.mijnstucommapp.views.infobox.viewholders;

import android.view.View;

import com.velsazo.mijnstucommapp.views.infobox.InfoBoxView;

public abstract class InfoBoxItemViewHolder<T> {
    public View itemView;
    public InfoBoxView.OnItemClickListener<T> onItemClickListener;

    public InfoBoxItemViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public abstract void bind(T inputItem, int position);

    public void setOnItemClickListener(InfoBoxView.OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

}
