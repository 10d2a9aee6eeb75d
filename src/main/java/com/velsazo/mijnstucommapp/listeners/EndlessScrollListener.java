package com.velsazo.mijnstucommapp.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within a few items of its end. A load is
 * asked for once per page: the next one can only be asked for after the item count has grown, or
 * after resetState() when the list has been replaced.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The number of items left below the last visible one at which the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // The list was emptied: start counting again from the first page.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }

        // The page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    /**
     * Starts over as if nothing had been loaded, for when the list is loaded again from the start.
     */
    public void resetState() {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = true;
    }

    /**
     * Loads the next page.
     *
     * @param page            the number of pages asked for so far, this one included
     * @param totalItemsCount the number of items in the list, which is the offset of the next page
     * @param view            the scrolled list
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
