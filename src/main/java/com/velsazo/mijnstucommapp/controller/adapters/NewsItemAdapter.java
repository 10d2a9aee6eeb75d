/*
 * Picks one of four news layouts per item and delegates creating and binding of the view holders
 * to NewsViewHolderFactory. getItemViewType classifies each item by its highlight flag and whether
 * an image should be shown. The factory builds a holder for that type, and onBindViewHolder casts
 * it to SCFViewHolder, so every holder the factory returns must be one.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velsazo.framework.news.NewsViewHolderFactory;
import com.velsazo.framework.news.SCFNews;
import com.velsazo.framework.news.SCFViewHolder;
import com.velsazo.mijnstucommapp.R;

import java.util.List;

/**
 * Adapter for the newsoverview view
 */

public class NewsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private SharedPreferences preferences;
    private List<SCFNews> news;

    public NewsItemAdapter(List<SCFNews> news, Context context) {
        this.news = news;
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return NewsViewHolderFactory.getInstance().create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SCFViewHolder) holder).onBind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    public SCFNews getItem(int index) {
        return news.get(index);
    }

    /**
     * Logic to make a separate layout for highlighted items and items with or without an image.
     *
     * @param item the object to classify
     * @return type 0 (highlighted with image), 1 (highlighted without image), 2 (with image)
     * or 3 (without image)
     */
    private int getViewType(SCFNews item) {
        boolean highlighted = item.isHighlighted();
        // isEmpty is called directly, so each item's image URL must be non-null.
        boolean hasImage = !item.getImageUrl().isEmpty();
        boolean wantsImages = preferences.getBoolean(context.getResources()
                .getString(R.string.preference_key_news_images), true);
        boolean wantsToHideImages = context.getResources().getBoolean(R.bool
                .hide_news_overview_images);
        // Any of the three conditions selects an imageless layout. Example: a highlighted item
        // with an image URL, but with the image preference off, gets type 1; the same item with
        // the preference on and hide_news_overview_images false gets type 0.
        if (!hasImage || !wantsImages || wantsToHideImages) {
            return highlighted ? 1 : 3;
        }

        return highlighted ? 0 : 2;
    }

}
