/*
 * A small stand-in for the SectionedRecyclerViewAdapter library, which is not served by any
 * registry; only the members this app calls.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A part of a SectionedRecyclerViewAdapter: an optional header, then either the content items
 * (LOADED) or one view for the loading, failed or empty state.
 */
public abstract class Section {

    public enum State {
        LOADING,
        LOADED,
        FAILED,
        EMPTY
    }

    final SectionParameters parameters;
    private State state = State.LOADED;
    private boolean hasHeader;

    // What the adapter shows, taken from the above at each notifyDataSetChanged.
    boolean shownHeader;
    State shownState = State.LOADED;
    int shownContentItems;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
        this.hasHeader = parameters.headerResourceId != 0;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    void takeSnapshot() {
        shownHeader = hasHeader;
        shownState = state;
        shownContentItems = getContentItemsTotal();
    }

    /**
     * Rows this section takes in the adapter as last taken.
     */
    int getShownTotal() {
        return (shownHeader ? 1 : 0) + (shownState == State.LOADED ? shownContentItems : 1);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /**
     * @param position index within this section's content items
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder getFailedViewHolder(View view);

    public abstract void onBindFailedViewHolder(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder getEmptyViewHolder(View view);

    public abstract void onBindEmptyViewHolder(RecyclerView.ViewHolder holder);

    /**
     * The loading view only shows; a section overrides this to reach its views.
     */
    public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindLoadingViewHolder(RecyclerView.ViewHolder holder) {
    }
}
