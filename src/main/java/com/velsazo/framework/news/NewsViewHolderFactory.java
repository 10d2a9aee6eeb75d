/*
 * A lazily created single instance that maps the four integer view-type constants to row layouts
 * and inflates each into its matching SCFViewHolder implementation.
 */
package com.velsazo.framework.news;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velsazo.framework.R;

public class NewsViewHolderFactory {

  public static final int VIEW_TYPE_LARGE_HIGHLIGHTED = 0;
  public static final int VIEW_TYPE_LARGE = 1;
  public static final int VIEW_TYPE_SMALL_HIGHLIGHTED = 2;
  public static final int VIEW_TYPE_SMALL = 3;

  private static NewsViewHolderFactory instance;

  public static NewsViewHolderFactory getInstance() {
    if (instance == null) {
      instance = new NewsViewHolderFactory();
    }
    return instance;
  }

  private NewsViewHolderFactory() {
  }

  public RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
    // Inflating with the parent but attachToRoot false gives the row the parent's layout params
    // and leaves attaching it to the RecyclerView.
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    switch (viewType) {
      case VIEW_TYPE_LARGE_HIGHLIGHTED:
        return new NewsLargeHighlightedViewHolder(
            inflater.inflate(R.layout.news_item_large_highligted_list_row, parent, false));
      case VIEW_TYPE_LARGE:
        return new NewsLargeViewHolder(
            inflater.inflate(R.layout.news_item_large_list_row, parent, false));
      case VIEW_TYPE_SMALL_HIGHLIGHTED:
        return new NewsSmallHighlightedViewHolder(
            inflater.inflate(R.layout.news_item_small_highlighted_list_row, parent, false));
      case VIEW_TYPE_SMALL:
      // Any value other than 0, 1 or 2 also lands here, so an unknown type yields a small row
      // instead of an error.
      default:
        return new NewsSmallViewHolder(
            inflater.inflate(R.layout.news_item_small_list_row, parent, false));
    }
  }
}
