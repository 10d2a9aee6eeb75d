/*
 * Shows the study progress records as pages of a ViewPager, with a circle page indicator, a
 * placeholder for an empty list, and analytics timing between onStart and onStop. The instance is
 * retained across configuration changes, so the list and StudyProgressViewAdapter are made once in
 * onCreate. The view holder, screen width and indicator setup are rebuilt in onViewCreated, which
 * also starts a non-forced load. The loader sends the device language as a header, and
 * updateContent passes the result to the adapter and sets placeholder and indicator visibility
 * from its size. Touching the indicator moves one page forward or back.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.studyprogress.SCFStudyProgress;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.controller.adapters.StudyProgressViewAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class StudyProgressFragment extends DefaultFragment {

    /**
     * Width in pixels that splits indicator touches into next and previous.
     */
    private int screenWidth;
    /**
     * Rebuilt for every new view, so it never points into a destroyed layout.
     */
    private Holder mHolder;
    private boolean refreshing;
    private Analytics mAnalytics;

    /**
     * The same list object is handed to the adapter at construction, and later results reach it
     * through update.
     */
    private ArrayList<SCFStudyProgress> studyProgress;
    private StudyProgressViewAdapter studyProgressViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance skips onCreate on configuration changes, so the adapter is set up
        // only once; the screen width is refreshed in onViewCreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        studyProgress = new ArrayList<>();
        mAnalytics = Analytics.getInstance();
        // Get screen width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the display width through the inherited activity field, which must be set by
        // onCreate.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        // Built once per retained instance with the child fragment manager, the list and this
        // fragment.
        this.studyProgressViewAdapter = new StudyProgressViewAdapter(getChildFragmentManager(), this.studyProgress, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.study_progress_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHolder = new Holder(view);
        // Read again for each new view because a retained instance skips onCreate, so after
        // rotation the threshold follows the new width.
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Hands the holder's spinner to the inherited loadingSpinner field.
        loadingSpinner = mHolder.progressBar;

        // Setup.
        mHolder.pageIndicator.setRadius(8.0f);
        // The platform tab indicator text colour fills the current page's circle, and title_bg
        // colours the other circles and their outlines.
        int color = ContextCompat.getColor(getContext(), android.R.color.tab_indicator_text);
        mHolder.pageIndicator.setFillColor(color);
        mHolder.pageIndicator.setPageColor(ContextCompat.getColor(activity, R.color.title_bg));
        mHolder.pageIndicator.setStrokeColor(ContextCompat.getColor(activity, R.color.title_bg));

        // Set listeners.
        mHolder.pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN changes the page. Returning true for every event consumes the
                // touch, so the indicator's own touch handling never runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Select next/previous page every time we touch CirclePageIndicator.
                    if ((int) event.getX() >= (screenWidth / 2)) {
                        // The page change is posted so it runs after the touch event is handled.
                        // ViewPager clamps the index, so stepping past either end stays on the
                        // first or last page.
                        mHolder.viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                mHolder.viewPager.setCurrentItem(mHolder.viewPager.getCurrentItem() + 1);
                            }
                        });
                    } else {
                        mHolder.viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                mHolder.viewPager.setCurrentItem(mHolder.viewPager.getCurrentItem() - 1);
                            }
                        });
                    }
                }
                return true;
            }
        });

        // Set data.
        mHolder.viewPager.setAdapter(studyProgressViewAdapter);
        // The indicator is bound after the adapter is set, so it draws one circle per page.
        mHolder.pageIndicator.setViewPager(mHolder.viewPager);
        mHolder.viewPager.setVisibility(View.VISIBLE);
        ((TextView) mHolder.placeholderView.findViewById(R.id.placeholder_text)).setText(resources.getString(R.string.placeholder_no_study_progress));
        ((TextView) mHolder.placeholderView.findViewById(R.id.placeholder_text)).setTypeface(fontMain);

        // Runs for every new view, so each view recreation asks the loader for data without
        // forcing a reload.
        forceUpdateContent(ForceLoad.DONT_FORCE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_study_progress));
    }

    @Override
    public Loader<ArrayList<?>> onCreateLoader(int loaderId, Bundle args) {
        // Two-letter language code of the default locale, for example "en" or "nl".
        String language = Locale.getDefault().getLanguage();
        HashMap<String,String> headers  = new HashMap<>();
        headers.put("language", language);
        // Headers go in through the constructor here, while the detail fragments call setHeaders.
        return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"), headers);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the timer with this label; onStop stops the timer with the same label.
        mAnalytics.timeStart("Studyprogress");
    }

    @Override
    public void onStop() {
        super.onStop();
        mAnalytics.timeStop("Studyprogress");
    }

    @Override
    public void updateContent(ArrayList<?> data) {
        // The unchecked cast accepts any list, and a null result becomes an empty list, which
        // shows the placeholder.
        this.studyProgress = (ArrayList<SCFStudyProgress>) data;
        if (studyProgress == null) {
            studyProgress = new ArrayList<>();
        }
        // The placeholder is shown for an empty result and hidden otherwise.
        if (studyProgress.isEmpty()) {
            mHolder.placeholderView.setVisibility(View.VISIBLE);
        } else {
            mHolder.placeholderView.setVisibility(View.GONE);
        }

        // With zero or one record the indicator is hidden; with three records it is shown.
        if (studyProgress.size() <= 1) {
            mHolder.pageIndicator.setVisibility(View.GONE);
        } else {
            mHolder.pageIndicator.setVisibility(View.VISIBLE);
        }

        // The adapter receives the list only after both visibilities are set.
        studyProgressViewAdapter.update(studyProgress);
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_study_progress);
    }

    @Override
    public String getResourceUrl() {
        // A plain string with no format argument, unlike the detail fragments' URLs.
        return resources.getString(R.string.explorer_resource_study_progress);
    }

    public void setIsRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Caches the lookups of one inflated layout, and onViewCreated builds a new one for each view.
     */
    private class Holder {
        ProgressBar progressBar;
        ViewPager viewPager;
        CirclePageIndicator pageIndicator;
        View placeholderView;

        private Holder(View view) {
            viewPager = (ViewPager) view.findViewById(R.id.view_pager);
            pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
            placeholderView = view.findViewById(R.id.placeholder_study_progress);
            progressBar = (ProgressBar) view.findViewById(R.id.loading_spinner);
        }
    }
}
