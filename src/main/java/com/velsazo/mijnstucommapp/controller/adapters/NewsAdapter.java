/*
 * Renders news items as cards whose three text rows are chosen by a string-array resource read
 * once in the constructor. Each bind fills the rows through setText, which maps each configured
 * key to a title, subtitle or formatted publish date and hides rows that have no key or empty
 * text. The header image is loaded with Picasso, but only when the image preference (default on)
 * is set and the item has a non-empty URL. refreshData swaps the list contents in place and
 * notifies the RecyclerView.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velsazo.framework.news.SCFNews;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Adapter for the newsoverview view
 */

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    /**
     * The items that must be displayed in the layout
     */
    private ArrayList<SCFNews> newsItems;
    /**
     * Kept from the constructor so the preference lookup in onBindViewHolder does not depend on
     * the holder's view context.
     */
    private Context context;
    /**
     * Wrapper around the constructor context, passed to Picasso as the context for image loading.
     */
    private ContextWrapper cw;
    /**
     * Row keys from listview_news_visibility; index 0 to 2 selects the key for the first, second
     * and third text row of each card.
     */
    private String[] visibility;


    public NewsAdapter(ArrayList<SCFNews> newsItems, Context context) {
        this.newsItems = newsItems;
        this.context = context;
        this.cw = new ContextWrapper(context);
        visibility = context.getResources().getStringArray(R.array.listview_news_visibility);
    }

    /**
     * Refresh the dataset with new data
     *
     * @param newsItems The new data to display
     */
    public void refreshData(ArrayList<SCFNews> newsItems) {
        // Clears and refills the existing list object rather than replacing the field, so any
        // other holder of that list reference sees the new contents too.
        this.newsItems.clear();
        this.newsItems.addAll(newsItems);
        notifyDataSetChanged();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Create a new view for a card
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_layout_item,
                parent, false);
        return new NewsViewHolder(view);
    }

    /**
     * Populate the card layout with information about the given news item at the given position
     */
    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView does not hand this card view to
        // another position.
        holder.setIsRecyclable(false);
        setText(0, newsItems.get(position),holder.itemView.getContext(), holder.tvFirstItem,
                holder.ivFirstItem);
        setText(1, newsItems.get(position),holder.itemView.getContext(), holder.tvSecondItem,
                holder.ivSecondItem);
        setText(2, newsItems.get(position),holder.itemView.getContext(), holder.tvThirdItem,
                holder.ivThirdItem);

        // Read from the item; a null or empty URL skips Picasso and clears the image below.
        String url = newsItems.get(position).getImageUrl();
        //Look if image loading is enabled
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read on every bind, so changing the preference takes effect the next time a card is
        // bound; missing preference counts as enabled.
        boolean loadImages = preferences.getBoolean(context.getResources().getString(R.string
                .preference_key_news_images), true);
        if (loadImages && url != null && !url.equals("")) {
            Picasso.with(cw)
                    .load(newsItems.get(position).getImageUrl())
                    .into(holder.image);
        } else {
            // Clears the drawable so the image area is empty when images are disabled or the item
            // has no URL.
            holder.image.setImageDrawable(null);
        }

        //Makes the view visible once all data has been populated
        holder.itemView.setVisibility(View.VISIBLE);
    }

    /**
     * Return the amount of items in this newsadapter. So the data size of the actual dataset.
     */
    @Override
    public int getItemCount() {
        return newsItems.size();
    }

    /**
     * Hides the icon first so that only the date key turns it back on. Example: with visibility
     * {"listview_show_title", "listview_show_date"}, row 0 shows the title, row 1 shows the clock
     * icon and date, and row 2 is past the array length, so both its text and icon are hidden.
     */
    private void setText(int row, SCFNews newsItem, Context context, TextView tv, ImageView iv) {
        iv.setVisibility(View.GONE);
        if (row < visibility.length) {
            switch (visibility[row]) {
                case "listview_show_title":
                    setTextHideViewWhenEmpty(tv, newsItem.getTitle());
                    break;
                case "listview_show_date":
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.ic_clock);
                    DateTime date = SCFDateTime.parseDateTimeInUTC(newsItem.getDatePublished());
                    setTextHideViewWhenEmpty(tv, SCFDateTimePrinter.dateTimeToGeneralString(new
                            DateTime(date), context));
                    break;
                case "listview_show_subtitle":
                    setTextHideViewWhenEmpty(tv, newsItem.getSubTitle());
                    break;
                // An unrecognised key is passed as empty text, which hides the row.
                default:
                    setTextHideViewWhenEmpty(tv, "");
                    break;
            }
        } else {
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Text is trimmed before the check, so a whitespace-only value hides the view just as an empty
     * one does.
     */
    private void setTextHideViewWhenEmpty(TextView tv, String text) {
        if (!text.trim().isEmpty()) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Default static holder for the board cards
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView image;
        public ProgressBar loadingSpinner;
        TextView tvFirstItem, tvSecondItem, tvThirdItem;
        ImageView ivFirstItem, ivSecondItem, ivThirdItem;

        public NewsViewHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(R.id.card_view_container);
            tvFirstItem = (TextView) itemView.findViewById(R.id.tv_first_item);
            tvSecondItem = (TextView) itemView.findViewById(R.id.tv_second_item);
            tvThirdItem = (TextView) itemView.findViewById(R.id.tv_third_item);
            ivFirstItem = (ImageView) itemView.findViewById(R.id.iv_first_item);
            ivSecondItem = (ImageView) itemView.findViewById(R.id.iv_second_item);
            ivThirdItem = (ImageView) itemView.findViewById(R.id.iv_third_item);
            this.image = (ImageView) itemView.findViewById(R.id.news_image);
            this.loadingSpinner = (ProgressBar) itemView.findViewById(R.id.loading_spinner);
        }
    }
}
