/*
 * Shows the detail screen for one study result: its name, mark, type, badge, motivation text,
 * score smileys and a list of detail rows. The result arrives through the fragment arguments, and
 * a ResultPresenter turns it into the detail rows. When the mark is numeric and no statistics are
 * held yet, a background task asks the explorer API for the result's statistics and waits for the
 * answer. It then calls completeView, which fills and animates the view; otherwise completeView
 * runs at once. The statistics decide the smiley state, the participant count and an optional mean
 * row, and the end of the badge animation triggers the ripple presses.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.animation.SCFAnimation;
import com.velsazo.framework.animation.SCFAnimationLibrary;
import com.velsazo.framework.animation.SCFAnimationListener;
import com.velsazo.framework.animation.SCFAnimationSet;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.config.SCFConfig;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.framework.results.SCFResultDetail;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.ResultBadgeActivity;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;
import com.velsazo.mijnstucommapp.presenters.ResultPresenter;
import com.velsazo.mijnstucommapp.views.HeadingTextView;
import com.velsazo.mijnstucommapp.views.MainTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Listens both for taps on the badge and smileys and for the end of the appear animations, which
 * starts the ripple presses.
 */
public class ResultsNewDetailFragment extends DefaultDetailFragment implements View.OnClickListener, SCFAnimationListener {

    /**
     * The same key is used for the fragment argument and for the extra handed to
     * ResultBadgeActivity.
     */
    private static final String KEY_RESULT = "key_result";
    private Holder mHolder;
    /**
     * Replaced by a fresh task on each fetch attempt, because an AsyncTask can execute only once;
     * onPause and onResume check this instance's status.
     */
    private FetchDetailStatisticsFromAPI mAsyncTask;
    private SCFResult mResult;
    /**
     * True only when the boolean resource for result statistics exists and is set; it controls the
     * visibility of the statistics menu item.
     */
    private boolean hasStatsModule;
    /**
     * Null until the statistics request succeeds, and reset to null on failure; many view
     * decisions branch on this null check.
     */
    private SCFResultDetail mResultDetail;
    /**
     * Configuration of the results module; every "detailview_" switch below is read from it.
     */
    private SCFModule mModule;
    private Analytics mAnalytics;
    /**
     * Rows shown under the badge; filled from the presenter in onCreate, and the mean row may
     * later be inserted at the front.
     */
    private ArrayList<SCFDetailItem> mDetailItems;

    public ResultsNewDetailFragment() {
        //manadatory empty constructor.
    }

    /**
     * Wraps the result in the argument bundle so the framework can restore it when it recreates
     * the fragment.
     */
    public static ResultsNewDetailFragment newInstance(SCFResult result) {
        ResultsNewDetailFragment fragment = new ResultsNewDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_RESULT, result);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Reads the result and builds the detail rows once; because the instance is retained, these
     * fields and any fetched statistics survive a configuration change, while the view is rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so onPause and onResume have a task to query even before the first view
        // exists.
        mAsyncTask = new FetchDetailStatisticsFromAPI();
        mAnalytics = Analytics.getInstance();

        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        mModule = configHandler.getModule("module_results");

        mDetailItems = new ArrayList<>();

        if (getArguments() != null) {
            mResult = (SCFResult) getArguments().getSerializable(KEY_RESULT);
        }

        ResultPresenter resultPresenter = new ResultPresenter(mResult, getResources());

        // Clearing first keeps the list free of duplicates if onCreate runs again on the same
        // list.
        mDetailItems.clear();
        mDetailItems.addAll(resultPresenter.getPresentableDetailItems());

        // A zero id means the resource is not defined, in which case the statistics menu stays
        // hidden.
        int resId = SCFUtils.getId("wants_result_statistics", R.bool.class);
        if(resId != 0) {

            boolean wantsTutorial = resources.getBoolean(resId);

            if (wantsTutorial) {
                hasStatsModule = true;
            }
        }

        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with timeStop in onStop, so the time measured covers only the span in which the
        // screen is started.
        mAnalytics.timeStart("StudyResultsDetail");
    }

    @Override
    public void onStop() {
        super.onStop();
        mAnalytics.timeStop("StudyResultsDetail");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_results, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_results_new_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((DefaultActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.fragment_title_result_item));
    }

    /**
     * Runs on every view creation, including after a retained-instance rebuild, so the holder
     * always points at the current views.
     */
    private void initViews(View view) {
        mHolder = new Holder(view);

        mHolder.tvShortName.setText(mResult.getShortName());
        mHolder.tvShortName.setTypeface(SCFFontCache.getFromResourceId(R.string.font_heading, getActivity()));
        mHolder.tvResultName.setText(mResult.getMark());
        // The text size shrinks with the mark's length; see determineTextSize.
        mHolder.tvResultName.setTextSize(determineTextSize(mResult.getMark()));
        mHolder.tvTypeName.setText(mResult.getType());

        fetchStatisticsOrCompleteView();
    }

    /**
     * With statistics already held, for example after a rotation, the view completes at once
     * without a new request. A mark that is not a number also skips the request, because smileys
     * and participants only make sense for numeric marks.
     */
    private void fetchStatisticsOrCompleteView() {
        mAsyncTask = new FetchDetailStatisticsFromAPI();
        if(mResultDetail == null && mResult.isMarkANumber()) {
            // The value 2 reaches the API request as its second argument, through params[0].
            mAsyncTask.execute(2);
        } else {
            completeView();
        }
    }

    /**
     * The badge always gets the click listener; whether a tap opens anything is decided in onClick
     * by the module config.
     */
    private void setupBadgeAndMotivation() {
        mHolder.ivBadge.setOnClickListener(this);
        String motivationText = getMotivationTextBasedOnResult();
        mHolder.tvMotivation.setText(motivationText);

        // With auto color on, badge type 0, 1, 2 or any other value picks the matching text color
        // and medal; with it off, both are grey whatever the result.
        if(SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "detailview_auto_color")) {
            mHolder.tvResultName.setTextColor(getTextColorBasedOnResult());
            mHolder.ivBadge.setImageResource(getBadgeResource());
        } else {
            mHolder.ivBadge.setImageResource(R.drawable.ic_medal_grey);
            mHolder.tvResultName.setTextColor(ContextCompat.getColor(getContext(), R.color.result_grey_hexagon_text));
        }
    }

    /**
     * Must run after setupBadgeAndMotivation and setupScoreIndicator, because it wraps the
     * drawables those set on the badge and smileys.
     */
    private void setupRipples() {
        // Setup ripple drawables on API 21
        if (Build.VERSION.SDK_INT >= 21) {

            // Don't setup ripple when there is not mark.
            if (mResult.getBadgeType() != -1) {

                // Need to know if we want ripple effect.
                if(SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "detailview_show_ripple")
                        && SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "detailview_auto_color")) {

                    Drawable backgroundBadge = mHolder.ivBadge.getDrawable();
                    Drawable backgroundSmiley1 = mHolder.ivSmiley1.getDrawable();
                    Drawable backgroundSmiley2 = mHolder.ivSmiley2.getDrawable();

                    RippleDrawable rippleBadge = new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.result_ripple)), backgroundBadge, null);
                    RippleDrawable rippleSmiley1 = new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.result_ripple)), backgroundSmiley1, null);
                    RippleDrawable rippleSmiley2 = new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.result_ripple)), backgroundSmiley2, null);

                    // Only smileys that are lit for the current state get a ripple: one for
                    // ABOVE_AVERAGE, both for TOP20.
                    int state = determineState();

                    switch (state) {
                        case ResultSmileyFragment.ABOVE_AVERAGE:
                            mHolder.ivSmiley1.setImageDrawable(rippleSmiley1);
                            break;
                        case ResultSmileyFragment.TOP20:
                            mHolder.ivSmiley1.setImageDrawable(rippleSmiley1);
                            mHolder.ivSmiley2.setImageDrawable(rippleSmiley2);
                            break;
                        default:
                            break;
                    }

                    mHolder.ivBadge.setImageDrawable(rippleBadge);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling with interruption wakes the latch wait in doInBackground, so the worker
        // thread is not kept blocked while the screen is paused.
        if (mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A task cancelled in onPause never ran onPostExecute, so the view is still incomplete;
        // this retries with a new task, or completes at once if statistics arrived before the
        // cancel.
        if (mAsyncTask.isCancelled()) {
            fetchStatisticsOrCompleteView();
        }
    }

    @Override
    public void onClick(View view) {

            // Smileys only receive this listener in the ABOVE_AVERAGE and TOP20 states, so those
            // cases are reached only then; each tap is further gated by a module switch.
            switch(view.getId()) {
                case R.id.iv_result_smiley_1:
                    if(SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "detailview_scoreindicator_tap_to_open")) {
                        mAnalytics.trackButtonPressed("StudyResults", "StudyResults Score Card");
                        openSmileyFragment();
                    }
                    break;
                case R.id.iv_result_smiley_2:
                    if(SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "detailview_scoreindicator_tap_to_open")) {
                        mAnalytics.trackButtonPressed("StudyResults", "StudyResults Score Card");
                        openSmileyFragment();
                    }
                    break;
                case R.id.iv_result_badge:

                    if(SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "detailview_badge_tap_to_open")) {
                        mAnalytics.trackButtonPressed("StudyResults", "StudyResult Badge Card");
                        startBadgeActivity();
                    }
                    break;

                default:
                    break;
            }
    }

    /**
     * Opens the smiley screen for the state computed now; adding it to the back stack lets Back
     * return to this detail.
     */
    private void openSmileyFragment() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.container, ResultSmileyFragment.newInstance(determineState()), "resultsSmileyFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Badge type 0, 1 and 2 each get their own text; any other value, including -1, gets the
     * insufficient text.
     */
    private String getMotivationTextBasedOnResult() {
        String motivationText;

        switch (mResult.getBadgeType()) {
            case 0:
                motivationText = getString(R.string.results_smiley_gold_motivation);
                break;
            case 1:
                motivationText = getString(R.string.results_smiley_green_motivation);
                break;
            case 2:
                motivationText = getString(R.string.results_smiley_grey_motivation);
                break;
            default:
                motivationText = getString(R.string.results_smiley_insufficient_motivation);
                break;
        }

        return motivationText;
    }
    /**
     * Returns a resolved color value rather than a resource id, despite the local variable's name;
     * it maps badge types the same way the motivation text does.
     */
    private int getTextColorBasedOnResult() {
        int drawableResource;

        switch (mResult.getBadgeType()) {
            case 0:
                drawableResource = ContextCompat.getColor(getContext(), R.color.result_gold_hexagon_text);
                break;
            case 1:
                drawableResource = ContextCompat.getColor(getContext(), R.color.result_green_hexagon_text);
                break;
            case 2:
                drawableResource = ContextCompat.getColor(getContext(), R.color.result_grey_hexagon_text);
                break;
            default:
                drawableResource = ContextCompat.getColor(getContext(), R.color.result_insufficient_hexagon_text);
                break;
        }

        return drawableResource;
    }

    /**
     * After a 1000 ms delay the view is set pressed and released 100 ms later, which plays one
     * tap-like ripple without any real touch.
     */
    private void showRipple(final View v) {

        // Wait 1 second before applying the ripple effect
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {


                v.setPressed(true);

                // A single pressed state (tap) that will auto dismiss.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        v.setPressed(false);
                    }
                }, 100);
            }
        }, 1000);
    }

    /**
     * Only a numeric mark of at least 5.5 opens the badge screen; for example, 5.4 does nothing
     * and 5.5 opens it. The isMarkANumber check comes first so that Double.valueOf gets a parsable
     * string.
     */
    private void startBadgeActivity() {
        if(mResult.isMarkANumber()) {
            if (Double.valueOf(mResult.getMark()) >= 5.5) {
                Intent intent = new Intent(getActivity(), ResultBadgeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(KEY_RESULT, mResult);
                startActivity(intent);
            }
        }
    }

    /**
     * Each character costs 4 points from 44: a mark of "7.5" (length 3) gives 44 - 12 = 32, and
     * "10" gives 36. A null mark returns 0.
     */
    private float determineTextSize(String value) {
        float textSize;

        if (value == null) {
            return 0;
        } else {
            int length = value.length();
            textSize = 44 - (length * 4);
        }
        return textSize;
    }

    /**
     * The order matters: the badge and smiley images must be set before setupRipples wraps them,
     * and the animation started by showWithAnimationOrNot ends in showRipples, which presses those
     * views.
     */
    private void fillView() {
        setupBadgeAndMotivation();
        setupScoreIndicator();
        setupRipples();
        showWithAnimationOrNot();
        showListData();
        showMotivation();
    }

    /**
     * Each row is inflated and appended to llContent; every row except the last shows a divider,
     * so with three items rows 0 and 1 get one.
     */
    private void showListData() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        for(int i = 0; i < mDetailItems.size(); i++) {
            SCFDetailItem item = mDetailItems.get(i);
            View detailListRow = inflater.inflate(R.layout.detail_list_row, null, false);
            DetailViewHolder holder = new DetailViewHolder(detailListRow);
            holder.tvTitle.setText(item.getTitleId());
            holder.tvDetail.setText(item.getDetailString());
            if(i < mDetailItems.size()-1)
                holder.divider.setVisibility(View.VISIBLE);
            mHolder.llContent.addView(detailListRow);
        }
    }

    private void showMotivation() {
        // Shown only for numeric marks, and only after a 1500 ms delay on the main looper, so it
        // appears after the badge has started to animate in.
        if(SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "detailview_show_motivation") && mResult.isMarkANumber()) {

            Handler handler = new Handler(getContext().getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHolder.rlMotivation.setVisibility(View.VISIBLE);
                }
            }, 1500);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            // Opens the statistics screen for this result and puts it on the back stack; this item
            // is only visible when hasStatsModule is true.
            case R.id.action_open_stats:

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                ResultStatsFragment statsFragment = new ResultStatsFragment();
                statsFragment.setResult(mResult);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.container, statsFragment, "resultStatsFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu item's visibility follows hasStatsModule, which was fixed in onCreate.
        MenuItem item = menu.findItem(R.id.action_open_stats).setVisible(hasStatsModule);

        // Change icon color
        Drawable drawable = item.getIcon();
        SCFConfig config = SCFFileLocalStorage.getInstance().getConfig();
        if(config != null) {
            // Wrapping and mutating lets the tint apply to this icon alone, not to other users of
            // the same drawable resource. Without a stored config the icon keeps its own color.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, Color.parseColor(config.getSettings().getColorToolbarText()));
        }
        item.setIcon(drawable);
    }

    @Override
    public String getFileSaveName() {
        // Delegates to the static form so that both screens build the same name from the result.
        return getFileSaveName(mResult);
    }

    /** The name a result's detail is stored under, which its statistics screen reads too. */
    static String getFileSaveName(SCFResult result) {
        // The course code and test date are joined directly after the prefix, with no separator
        // between them.
        return "result_"+result.getCourseCode()+result.getTestDate();
    }

    /**
     * Maps badge type 0, 1 and 2 to gold, green and grey medals; any other value gets the red
     * medal.
     */
    public int getBadgeResource() {
        int drawableResource;

        switch (mResult.getBadgeType()) {
            case 0:
                drawableResource = R.drawable.ic_medal_gold;
                break;
            case 1:
                drawableResource = R.drawable.ic_medal_green;
                break;
            case 2:
                drawableResource = R.drawable.ic_medal_grey;
                break;
            default:
                drawableResource = R.drawable.ic_medal_red;
                break;
        }

        return drawableResource;
    }

    @Override
    public void onAnimationStart() {

    }

    /**
     * Called when either badge animation ends; this is what starts the ripple presses after the
     * badge has appeared.
     */
    @Override
    public void onAnimationEnd() {
        showRipples();
    }

    @Override
    public void onAnimationRepeat() {

    }

    @Override
    public void onAnimationCancel() {

    }

    /**
     * Looks up every view of the detail layout once, so the other methods reach them through
     * mHolder; a new Holder is built for each inflated view.
     */
    private class Holder {

        ProgressBar mLoadingSpinner;
        TextView tvAmountParticipants;
        TextView tvParticipants;
        TextView tvSmileyExplanation;
        TextView tvTypeName;
        TextView tvShortName;
        TextView tvResultName;
        TextView tvMotivation;
        ImageView ivSmiley1;
        ImageView ivSmiley2;
        ImageView ivBadge;
        LinearLayout llContent;
        LinearLayout rlMotivation;
        RelativeLayout rlBadgeLayout;

        Holder(View parent) {
            ivSmiley1 = (ImageView) parent.findViewById(R.id.iv_result_smiley_1);
            ivSmiley2 = (ImageView) parent.findViewById(R.id.iv_result_smiley_2);
            ivBadge = (ImageView) parent.findViewById(R.id.iv_result_badge);
            tvAmountParticipants = (TextView) parent.findViewById(R.id.tv_result_amount_participants);
            tvParticipants = (TextView) parent.findViewById(R.id.tv_result_participants);
            tvSmileyExplanation = (TextView) parent.findViewById(R.id.tv_result_smiley_explanation);
            tvTypeName = (TextView) parent.findViewById(R.id.tv_result_type_name);
            tvShortName = (TextView) parent.findViewById(R.id.tv_result_short_name);
            tvResultName = (TextView) parent.findViewById(R.id.tv_result_name);
            tvMotivation = (TextView) parent.findViewById(R.id.tv_result_motivation);
            mLoadingSpinner = (ProgressBar) parent.findViewById(R.id.loading_spinner);
            llContent = (LinearLayout) parent.findViewById(R.id.ll_result_list);
            rlBadgeLayout = (RelativeLayout) parent.findViewById(R.id.rl_results_badge);
            rlMotivation = (LinearLayout) parent.findViewById(R.id.ll_result_motivational);

            // Set fonts
            Typeface heading = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
            // Only the motivation text gets the heading font here; the short name gets it in
            // initViews.
            tvMotivation.setTypeface(heading);
        }
    }

    /**
     * Runs the statistics request off the main thread and only completes the view once the request
     * has reported back.
     */
    private class FetchDetailStatisticsFromAPI extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so the spinner is visible while the task
            // waits; completeView hides it again.
            mHolder.mLoadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // The answer arrives on the main thread; this task waits for it, so that onPostExecute
            // fills the view after it.
            final CountDownLatch answered = new CountDownLatch(1);
            // The request is keyed by the result's course code, test date, year, type and period.
            HashMap<String, String> options = new HashMap<>();
            options.put("code", mResult.getCourseCode());
            options.put("test_date", mResult.getTestDate());
            options.put("year", mResult.getYear());
            options.put("type", mResult.getType());
            options.put("period", mResult.getPeriod());

            String url = getResources().getString(R.string.explorer_resource_study_results_detail);
            // The response handler's callbacks arrive on the main thread, and they write
            // mResultDetail and mDetailItems before onComplete releases the latch.
            SCFExplorerApi.getInstance().request(url, params[0], true, options, null, null, 0, getFileSaveName(), new SCFInstitutionResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object... responses) {
                    // Only the first detail of the response is used.
                    ArrayList<SCFResultDetail> details = (ArrayList<SCFResultDetail>) responses[0];
                    mResultDetail = details.get(0);
                    if(SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "detailview_show_average")) {
                        // Inserted at index 0 so the mean becomes the first row when showListData
                        // later runs.
                        mDetailItems.add(0, new SCFDetailItem(R.string.detail_mean, mResultDetail.getMeanString()));
                    }
                }

                @Override
                public void onFailure(String message, boolean update) {
                    // A failure leaves no statistics, so completeView hides the participants and
                    // determineState falls back to the no-statistics states.
                    mResultDetail = null;
                }

                @Override
                public void onComplete() {
                    // Releases the latch whatever the outcome, since onComplete is the signal the
                    // background thread waits for.
                    answered.countDown();
                }
            });
            try {
                answered.await();
            } catch (InterruptedException e) {
                // Cancelled in onPause: onPostExecute does not run.
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Not called if the task was cancelled; onResume then restarts the fetch.
            completeView();
        }
    }

    /**
     * Completes the screen whether or not statistics exist: the participants line shows only when
     * statistics are present with a non-zero total. For example, 0 participants hides it and 42
     * shows "42".
     */
    private void completeView() {
        mHolder.mLoadingSpinner.setVisibility(View.GONE);
        fillView();
        if(mResultDetail == null) {
            mHolder.tvParticipants.setVisibility(View.GONE);
        } else if (mResultDetail.getTotalParticipants() == 0) {
            mHolder.tvParticipants.setVisibility(View.GONE);
        } else {
            mHolder.tvParticipants.setVisibility(View.VISIBLE);
            mHolder.tvAmountParticipants.setText(String.valueOf(mResultDetail.getTotalParticipants()));
        }
    }

    private void showWithAnimationOrNot() {

        // When the score indicator is enabled and the mark is numeric with a known badge, the
        // badge and both smileys animate together; in every other case only the badge animates.
        if(SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "detailview_show_scoreindicator")) {
            if (mResult.getBadgeType() != -1 && mResult.isMarkANumber()) {
                initBadgeAndSmileyAnimation();

            } else if (mResult.getBadgeType() != -1 && mResult.isMarkANumber()) {
                mHolder.tvParticipants.setVisibility(View.VISIBLE);
                mHolder.ivSmiley1.setVisibility(View.VISIBLE);
                mHolder.ivSmiley2.setVisibility(View.VISIBLE);
            } else {
                initBadgeAnimation();
            }
        } else {
            initBadgeAnimation();
        }

      }

    private void initBadgeAnimation() {
        // A badge-only appear animation; this fragment listens for its end to start the ripples.
        SCFAnimation animationBadge = SCFAnimationLibrary.appearAnimation(500, 2000, mHolder.rlBadgeLayout);

        animationBadge
                .setAnimationListener(this)
                .start();
    }

    /**
     * The badge is built with 0 as its first argument and the smileys with 250, and the set is
     * started with a delay of 500. All three run together, and this fragment listens on the set.
     */
    private void initBadgeAndSmileyAnimation() {
        SCFAnimation animationBadge = SCFAnimationLibrary.appearAnimation(0, 2000, mHolder.rlBadgeLayout);
        SCFAnimation animationSmiley1 = SCFAnimationLibrary.appearAnimation(250, 2000, mHolder.ivSmiley1);
        SCFAnimation animationSmiley2 = SCFAnimationLibrary.appearAnimation(250, 2000, mHolder.ivSmiley2);

        new SCFAnimationSet()
                .addAnimation(animationBadge)
                .addAnimation(animationSmiley1)
                .addAnimation(animationSmiley2)
                .setStartDelay(500)
                .addAnimationListener(this)
                .startSimultaneous();
    }

    /**
     * This will display the ripple animations
     */
    private void showRipples() {

        // The badge ripple plays 1000 ms after the animation ends, and the smileys 1000 ms later
        // than that, because each showRipple call adds its own 1000 ms wait.
        showRipple(mHolder.ivBadge);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {

                showRipple(mHolder.ivSmiley1);

                showRipple(mHolder.ivSmiley2);
            }
        }, 1000);

    }

    /**
     * A mark below 5.5 is INSUFFICIENT. Without statistics, any other mark is DEFAULT. With mean
     * 6.4 and top-20 7.8, a mark of 7.0 gives ABOVE_AVERAGE, 8.0 gives TOP20 and 6.0 gives
     * DEFAULT. A mark that cannot be parsed also gives DEFAULT.
     */
    private int determineState() {
        try {
            int state = ResultSmileyFragment.DEFAULT;
            float mark = Float.parseFloat(mResult.getMark());

            if (mark < 5.5) {
                state = ResultSmileyFragment.INSUFFICIENT;
            } else {
                if(mResultDetail != null) {
                    if (mark >= mResultDetail.getMean() && mark < mResultDetail.getTop20()) {
                        state = ResultSmileyFragment.ABOVE_AVERAGE;
                    } else if (mark >= mResultDetail.getTop20()) {
                        state = ResultSmileyFragment.TOP20;
                    }
                }
            }
            return state;
        } catch (NumberFormatException e) {
            return ResultSmileyFragment.DEFAULT;
        }
    }

    private void setupScoreIndicator() {

        // With the indicator switched off, the smileys keep whatever the layout gives them.
        if (SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "detailview_show_scoreindicator")) {
            int state = determineState();

            switch (state) {
                case ResultSmileyFragment.DEFAULT:
                    mHolder.ivSmiley1.setImageResource(R.drawable.ic_smiley_grey);
                    mHolder.ivSmiley2.setImageResource(R.drawable.ic_smiley_grey);

                    break;
                case ResultSmileyFragment.ABOVE_AVERAGE:
                    // Only lit smileys get the click listener, so grey smileys never open the
                    // smiley screen.
                    mHolder.ivSmiley1.setOnClickListener(this);
                    mHolder.tvSmileyExplanation.setVisibility(View.VISIBLE);
                    mHolder.tvSmileyExplanation.setText(R.string.detail_result_detail_explanation_average);
                    mHolder.ivSmiley1.setImageResource(R.drawable.ic_smiley_yellow);
                    mHolder.ivSmiley2.setImageResource(R.drawable.ic_smiley_grey);

                    break;
                case ResultSmileyFragment.TOP20:
                    mHolder.tvSmileyExplanation.setText(R.string.detail_result_detail_explanation_top20);
                    mHolder.tvSmileyExplanation.setVisibility(View.VISIBLE);
                    mHolder.ivSmiley1.setImageResource(R.drawable.ic_smiley_yellow);
                    mHolder.ivSmiley2.setImageResource(R.drawable.ic_smiley_yellow);
                    mHolder.ivSmiley1.setOnClickListener(this);
                    mHolder.ivSmiley2.setOnClickListener(this);

                    break;
                case ResultSmileyFragment.INSUFFICIENT:
                    // The insufficient state changes nothing, leaving the smiley images from the
                    // layout.
                    break;
                default:
                    mHolder.ivSmiley1.setImageResource(R.drawable.ic_smiley_grey);
                    mHolder.ivSmiley2.setImageResource(R.drawable.ic_smiley_grey);
                    break;
            }
        }

    }

    /**
     * Holds the views of one detail row; the title and detail are cast to the app's own text view
     * types, so the row layout must declare those types.
     */
    private class DetailViewHolder {
        TextView tvTitle;
        TextView tvDetail;
        View divider;

        private DetailViewHolder(View parent) {
            tvTitle = (HeadingTextView) parent.findViewById(R.id.detail_list_row_title);
            tvDetail = (MainTextView) parent.findViewById(R.id.detail_list_row_detail);
            divider = parent.findViewById(R.id.divider_line);
        }
    }

}
