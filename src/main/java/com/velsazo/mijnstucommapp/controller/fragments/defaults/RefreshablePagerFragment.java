package com.velsazo.mijnstucommapp.controller.fragments.defaults;

/**
 * Interface to refresh pager fragments
 */
public interface RefreshablePagerFragment<T> {

    /**
     * Lets a pager push new data into an existing page instead of recreating it.
     */
    void refreshData(T data);

}
