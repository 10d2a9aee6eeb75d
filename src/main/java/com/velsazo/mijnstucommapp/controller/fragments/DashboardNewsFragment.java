/*
 * Shows up to two recent news rows on the dashboard, nested in a DashboardFragment whose swipe
 * layout and finishedLoading callback it shares. Loaded data arrives in updateContent, which keeps
 * the first two items in mNewsList and calls notifyDataSetChanged. That method queues one
 * background inflation per item, and each OnInflateFinishedListener fills in and appends its row
 * when its inflation finishes. A generation counter lets a newer refresh throw away rows still
 * being inflated for an older one. checkViewsVisibility sets the placeholder, list and more button
 * from mNewsList, and tapping a row opens NewsDetailContainerFragment with the kept list.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v4.view.AsyncLayoutInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.news.SCFNews;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

public class DashboardNewsFragment extends DefaultFragment {

    /**
     * Holds only the items on screen, at most two. Row listeners index into it by position, and
     * onItemClick passes it to the detail screen.
     */
    private ArrayList<SCFNews> mNewsList;

    private LinearLayout            mLlNewsItems;
    private Button                  moreButton;

    private View        placeholderViewNews;
    /**
     * Taken from getParentFragment in onCreateView, so this fragment must be nested in a
     * DashboardFragment or the cast fails.
     */
    private DashboardFragment   parent;
    /**
     * False until the first view is built. On any later rebuild, visibility is restored from the
     * list this fragment already holds.
     */
    private boolean alreadyLoaded = false;
    /**
     * Every notifyDataSetChanged bumps this counter. Each listener remembers the value from when
     * it was made and ignores its inflation if the counter has moved on.
     */
    private int mInflateGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.TAG = "DashboardNewsFragment";
        mNewsList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dashboard_module_news_layout, container, false);
        parent = (DashboardFragment)getParentFragment();
        // The swipe layout is the parent's, the same instance the results module takes, so every
        // dashboard module shares one refresh indicator.
        swipeLayout = parent.getSwipeLayout();

        mLlNewsItems = (LinearLayout)v.findViewById(R.id.ll_news_items);
        loadingSpinner = (ProgressBar) v.findViewById(R.id.progress_news);
        placeholderViewNews = v.findViewById(R.id.placeholder_news);
        TextView tvPlaceholder = (TextView)placeholderViewNews.findViewById(R.id.placeholder_text);
        tvPlaceholder.setText(resources.getString(R.string.placeholder_results_no_recent_news_found));
        tvPlaceholder.setTypeface(fontMain);

        ((TextView)v.findViewById(R.id.dashboard_news_header)).setTypeface(fontHeading);

        moreButton = (Button)v.findViewById(R.id.more_news_button);
        moreButton.setTypeface(fontHeading);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.displayView("News", "menu_news");
            }
        });

        // On the first build no data has arrived yet, so visibility waits for updateContent. On a
        // later build the held list decides it at once.
        if(alreadyLoaded) {
            checkViewsVisibility();
        }
        alreadyLoaded = true;

        return v;
    }

    @Override
    protected String nameInMenu() {
        return "Dashboard" + resources.getString(R.string.config_menu_news);
    }

    @Override
    public String getResourceUrl() {
        return resources.getString(R.string.explorer_resource_news);
    }

    @Override
    public String getFileSaveName() {
        return resources.getString(R.string.explorer_resource_news) + "Dashboard";
    }

    @Override
    public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {
        HashMap<String, String> params = new HashMap<>();
        // Asks the loader for three items, though updateContent keeps only two. args must be
        // non-null, because getInt is called on it directly.
        params.put("count", String.valueOf(3));
        return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"), params);
    }

    @Override
    public void updateContent(ArrayList<?> data) {

        // Cleared first, so a null or empty result leaves no old items behind and the placeholder
        // shows.
        mNewsList.clear();

        if (data != null && data.size() > 0) {
            // Caps the list at two: with three items loaded, indexes 0 and 1 are kept and index 2
            // is dropped. The raw cast is needed because data is a wildcard list.
            for (int i = 0; i < data.size() && i < 2; i++) {
                ((ArrayList) mNewsList).add(data.get(i));
            }
        }

        // Rows are queued before the parent is told that loading finished and before visibility is
        // set from the new list.
        notifyDataSetChanged();
        setRefreshing(false);
        parent.finishedLoading();
        checkViewsVisibility();
    }

    private void notifyDataSetChanged() {

        AsyncLayoutInflater inflater = new AsyncLayoutInflater(getContext());

        // Old rows are removed at once, while new ones appear only as each background inflation
        // finishes.
        mLlNewsItems.removeAllViews();
        // For example, a pull-to-refresh while round 1's two rows are still inflating moves the
        // counter to 2, so those two callbacks return without adding rows.
        mInflateGeneration++;

        for(int i = 0; i < mNewsList.size(); i++) {
            // One request per item, each listener carrying its index. The root is null because the
            // row is attached later with addView.
            inflater.inflate(R.layout.dashboard_module_news_list_row, null, new OnInflateFinishedListener(i));
        }
    }


    /**
     * Looks up a row's views, then sets the heading font on the title and the main font on the
     * date.
     */
    private class NewsItemViewHolder {

        TextView        tvTitle;
        TextView        tvDate;
        ImageView       ivNews;

        LinearLayout    rlNewsItem;
        View            divider;

        private NewsItemViewHolder(View v) {
            tvTitle = (TextView)v.findViewById(R.id.tv_news_title);
            tvDate = (TextView)v.findViewById(R.id.tv_news_date);
            ivNews = (ImageView) v.findViewById(R.id.iv_news_image);
            rlNewsItem = (LinearLayout)v.findViewById(R.id.ll_dashboard_module_news_list_row);
            divider = v.findViewById(R.id.divider_line);

            Typeface fontHeading = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
            Typeface fontMain = SCFFontCache.getFromResourceId(R.string.font_main, getContext());

            tvTitle.setTypeface(fontHeading);
            tvDate.setTypeface(fontMain);
        }
    }

        private class OnInflateFinishedListener implements AsyncLayoutInflater.OnInflateFinishedListener {

            private int mPosition;
            /**
             * Captured when the listener is made, which notifyDataSetChanged does after bumping
             * the counter, so all listeners of one round share the same value.
             */
            private final int mGeneration = mInflateGeneration;

            private OnInflateFinishedListener(int position) {
                mPosition = position;
            }

            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {

                if(mGeneration != mInflateGeneration) {
                    return;
                }

                // The index matches mNewsList here because the list changes only in updateContent,
                // and that path also bumps the generation checked above.
                SCFNews newsItem = mNewsList.get(mPosition);

                NewsItemViewHolder holder = new NewsItemViewHolder(view);
                holder.tvTitle.setText(newsItem.getTitle());

                // The stored date string is parsed as UTC before it is formatted for display.
                DateTime datePublished = SCFDateTime.parseDateTimeInUTC(newsItem.getDatePublished());
                holder.tvDate.setText(SCFDateTimePrinter.dateTimeToGeneralString(datePublished, getContext()));

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

                // The image preference defaults to true, so images load unless turned off. Rows
                // with a null or empty image URL keep the layout's own image visibility.
                boolean load_images = prefs.getBoolean(resources.getString(R.string.preference_key_news_images), true);
                if(load_images && newsItem.getImageUrl() != null && !newsItem.getImageUrl().equals("")) {
                    holder.ivNews.setVisibility(View.VISIBLE);
                    Picasso.with(getContext()).load(newsItem.getImageUrl()).into(holder.ivNews);
                }

                holder.rlNewsItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the captured index, so the detail screen opens at the tapped item.
                        onItemClick(mPosition);
                    }
                });

                mLlNewsItems.addView(view);

                // The last row hides its divider and reveals the list. Its current height is kept
                // as a minimum, so the next refresh, which first empties the container, does not
                // collapse it.
                if(mPosition == mNewsList.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                    mLlNewsItems.setVisibility(View.VISIBLE);
                    mLlNewsItems.setMinimumHeight(mLlNewsItems.getHeight());
                }
            }
        }

        /**
         * The placeholder and the list are shown exclusively of each other. The more button
         * appears at two or more items and is hidden otherwise.
         */
        private void checkViewsVisibility() {
            setViewVisibility(mNewsList.isEmpty(), placeholderViewNews);
            setViewVisibility(!mNewsList.isEmpty(), mLlNewsItems);
            // updateContent keeps at most two items, so the button shows exactly when two are
            // listed.
            if(mNewsList != null && mNewsList.size() >= 2) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }


    /**
     * Replaces the activity's container with the detail fragment and adds the change to the back
     * stack, so Back returns to the dashboard. The fragment gets the whole list, so position 1
     * opens the second item.
     */
    public void onItemClick(int position) {
        Fragment fragment;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        fragment = new NewsDetailContainerFragment();
        ((NewsDetailContainerFragment) fragment).setNewsItems(mNewsList, position);

        transaction.replace(R.id.container, fragment, "newsDetailFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
