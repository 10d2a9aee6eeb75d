/*
 * Paged news list driven by NewsPresenter through NewsContract.View callbacks. Pages are requested
 * by offset: 0 on first view, forced updates and pull-to-refresh, and the current item count when
 * EndlessScrollListener reaches the end. updateView clears the list for offset 0 and appends
 * otherwise. permissionToRetrieveNewsItems gates requests and follows whether the last page held
 * at least ten items. A content_item_id argument makes the matching item open in
 * NewsDetailContainerFragment once its page arrives.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.news.SCFNews;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.adapters.NewsItemAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.controller.presenters.news.NewsContract;
import com.velsazo.mijnstucommapp.controller.presenters.news.NewsPresenter;
import com.velsazo.mijnstucommapp.listeners.EndlessScrollListener;
import com.velsazo.mijnstucommapp.listeners.RecyclerItemClickListener;

import java.util.ArrayList;

public class NewsFragment extends DefaultFragment implements NewsContract.View {
    private NewsItemAdapter adapter;
    private ArrayList<SCFNews> newsItems;
    /**
     * Becomes false once a page returns fewer than ten items, stopping further loads;
     * pull-to-refresh sets it true again.
     */
    private boolean permissionToRetrieveNewsItems;
    /**
     * -1 means no item is waiting to be opened.
     */
    private int mContentItemId = -1;

    private Holder mHolder;

    private EndlessScrollListener mEndlessScrollListener;
    /**
     * Placeholder shown, together with the inherited placeholderView, only while the list is
     * empty.
     */
    private View placeholderViewTeachers;
    private NewsContract.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.newsItems = new ArrayList<>();
        // The presenter receives this fragment as its view and reports back through updateView,
        // setViewRefreshing and showNewsDetail.
        this.presenter = new NewsPresenter(this);
        this.permissionToRetrieveNewsItems = true;
        this.setHasOptionsMenu(true);
        // The list and presenter survive configuration changes; initViews builds a new adapter on
        // the same list for each new view.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout for this fragment
        return inflater.inflate(R.layout.news_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views and adapter must exist before checkArguments starts a request whose result
        // lands in updateView.
        initViews(view);
        checkArguments();
    }

    @Override
    public void checkArguments() {
        if (getArguments() != null) {
            // The id is read only once and then removed from the arguments, so a recreated view
            // does not reopen the same item.
            if (mContentItemId == -1) {
                mContentItemId = getArguments().getInt("content_item_id", -1);
                getArguments().remove("content_item_id");
            }
        }
        // A hard force when an item is to be opened, otherwise none. The first page is loaded
        // again, replacing the items held after a retained recreation.
        int forceLoad = mContentItemId != -1 ? ForceLoad.HARD_FORCE : ForceLoad.DONT_FORCE;
        // Skipped when the last page was short, so a recreated view keeps the retained items
        // without a new request.
        if (permissionToRetrieveNewsItems) {
            presenter.retrieveNews(forceLoad, 0);
        }
    }

    @Override
    public void forceUpdateContent(int forced) {
        if (permissionToRetrieveNewsItems) {
            presenter.retrieveNews(forced, 0);
        }
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_news);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs in onDestroy rather than onDestroyView, so with the retained instance, requests
        // tagged with the news resource string survive configuration changes.
        SCFExplorerApi.getInstance().cancelRequestWithTag(getString(R.string.explorer_resource_news));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_news));
    }

    private void initViews(View view) {
        mHolder = new Holder();
        // loadingSpinner, swipeLayout, placeholderView, resources, activity and fontMain are
        // fields of DefaultFragment.
        loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh re-grants permission, so a list that stopped paging can load
                // again from the first page.
                permissionToRetrieveNewsItems = true;
                presenter.retrieveNews(ForceLoad.SOFT_FORCE, 0);
            }
        });
        swipeLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

        mHolder.rvNews = (RecyclerView) view.findViewById(R.id.news_recycler_view);
        mHolder.rvNews.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        mEndlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (permissionToRetrieveNewsItems) {
                    // The offset is the number of items already held: after two full pages of 10,
                    // the next request starts at 20.
                    NewsFragment.this.presenter.retrieveNews(ForceLoad.HARD_FORCE, totalItemsCount);
                }
            }
        };
        mHolder.rvNews.addOnScrollListener(mEndlessScrollListener);
        mHolder.rvNews.setLayoutManager(layoutManager);
        mHolder.rvNews.addOnItemTouchListener(
                new RecyclerItemClickListener(activity, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The presenter decides the item and calls back into showNewsDetail.
                        presenter.openNewsDetail(position);
                    }
                }));
        // The adapter wraps the same list instance that updateView edits, so the list changes
        // appear after notifyDataSetChanged.
        adapter = new NewsItemAdapter(newsItems, getContext());
        mHolder.rvNews.setAdapter(adapter);

        placeholderViewTeachers = view.findViewById(R.id.placeholder_news);
        TextView placeholderText = (TextView) placeholderViewTeachers.findViewById(R.id.placeholder_text);
        placeholderText.setText(resources.getString(R.string.placeholder_news));
        TextView placeholderTitle = (TextView) view.findViewById(R.id.placeholder_text);
        placeholderTitle.setTypeface(fontMain);

    }

    @Override
    public void updateView(ArrayList<SCFNews> response, int startIndex) {
        // A page of 9 items stops endless loading; 10 or more keeps it going.
        permissionToRetrieveNewsItems = response.size() >= 10;

        // Only a page from start index 0 replaces the list; later pages append.
        if (startIndex == 0) {
            newsItems.clear();
        }
        // Holds the matching index within this response, which equals the list position when
        // startIndex is 0.
        int openItemPos = -1;
        if (response != null) {
            for (int i = 0; i < response.size(); i++) {
                SCFNews newsItem = response.get(i);
                newsItems.add(newsItem);
                if (mContentItemId == newsItem.getId()) {
                    openItemPos = i;
                }
            }
            // Cleared after any non-null response, whether or not it matched, so the requested
            // item is looked for in one page only.
            mContentItemId = -1;
        }
        adapter.notifyDataSetChanged();

        // Reset the endless scroll after the data has been updated
        if (startIndex == 0) {
            // A fresh first page restarts the endless-scroll bookkeeping, so its next onLoadMore
            // counts from this list.
            mEndlessScrollListener.resetState();
        }

        setViewVisibility(newsItems.isEmpty(), placeholderViewTeachers);
        setViewVisibility(newsItems.isEmpty(), placeholderView);

        // Opening happens after the adapter and placeholders are updated, so the list is complete
        // when the detail fragment receives it.
        if (openItemPos != -1) {
            presenter.openNewsDetail(openItemPos);
        }
    }

    @Override
    public void updateContent(ArrayList<?> response) {

    }

    @Override
    public void setViewRefreshing(boolean isRefreshing) {
        this.setRefreshing(isRefreshing);
    }

    @Override
    public void showNewsDetail(int newsItemPosition) {
        openNewsItem(newsItemPosition, false);
    }

    @Override
    public String getResourceUrl() {
        return "";
    }

    /**
     * With doNotResetBackstack false, the transaction is added to the back stack so back returns
     * to the list; showNewsDetail always passes false.
     */
    private void openNewsItem(int position, boolean doNotResetBackstack) {
        NewsDetailContainerFragment newsDetailFragment = new NewsDetailContainerFragment();
        // The detail container receives the whole list and the selected position.
        newsDetailFragment.setNewsItems(newsItems, position);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.container, newsDetailFragment, "newsDetailFragment");
        if (!doNotResetBackstack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Holds the recycler view found in initViews.
     */
    private class Holder {
        private RecyclerView rvNews;
    }

}
