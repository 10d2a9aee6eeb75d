/*
 * Shows one study progress record: title, exam programme, description, average, percentage of
 * points against the minimum, and a pie chart of earned versus still-required points whose center
 * number counts up from zero. The record comes from the arguments and is drawn in onViewCreated.
 * The parent pager can push a new record through refreshData, which reruns the same three steps:
 * setText, setPieChartData, animatePieChart. Pull-to-refresh is passed to the parent set through
 * setFragment, and isAnimating is shared by both chart animations so that no new one starts while
 * one runs. Resource booleans decide which sections show, a module flag decides whether a
 * disclaimer is fetched, and the button opens a detail screen for the current record.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.content.SCFContent;
import com.velsazo.framework.studyprogress.SCFStudyProgram;
import com.velsazo.framework.studyprogress.SCFStudyProgress;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.RefreshablePagerFragment;
import com.velsazo.mijnstucommapp.utils.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the pager contract so the parent can push new data without recreating the fragment.
 */
public class StudyProgressContentFragment extends DefaultFragment implements RefreshablePagerFragment<SCFStudyProgress>, View.OnClickListener {
    // Views
    private LinearLayout llHeaderView, llAverageView, llPercentageView, llStudyProgressDetails, llActionView, llDisclaimer, llPieChart;
    private Button btnOpenDetail;
    private PieChart pieChart;

    private TextView tvCourseTitle, tvCourseExamProgramme, tvAverage, tvPercentage, tvCourseDescription, tvDisclaimer;

    private ImageView ivStudyProgressHeader;
    private SwipeRefreshLayout swipeLayout;

    // Fields
    private static final String KEY_STUDY_PROGRESS = "study_progress";
    /**
     * The list is stored under this key, but onCreate reads back only the single record.
     */
    private static final String KEY_STUDY_PROGRESS_LIST = "study_progress_list";

    private SCFStudyProgress studyProgress;
    private StudyProgressFragment parentFragment;
    /**
     * Written by the listeners of both the chart's view animator and the center-text animator.
     * While true, setPieChartData skips animateY and animatePieChart skips starting its count.
     */
    private boolean isAnimating;
    private SCFModule mModule;
    /**
     * Filled by updateContent; an empty update hides the action button area instead.
     */
    private ArrayList<SCFStudyProgram> studyProgrammes;

    public static StudyProgressContentFragment newInstance(SCFStudyProgress studyProgress, ArrayList<SCFStudyProgress> studyProgresses) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_STUDY_PROGRESS, studyProgress);
        args.putSerializable(KEY_STUDY_PROGRESS_LIST, studyProgresses);

        StudyProgressContentFragment fragment = new StudyProgressContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so studyProgress and the other
        // fields survive while the views are rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Relies on creation through newInstance, since a fragment built without arguments gets
        // null from getArguments.
        studyProgress = (SCFStudyProgress) getArguments().getSerializable(KEY_STUDY_PROGRESS);

        studyProgrammes = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View studyProgressContentView = inflater.inflate(R.layout.study_progress_content_layout, container, false);

        // Init module config.
        mModule = SCFConfigHandler.getInstance().getModule("module_study_progress");

        //Setting the views
        llHeaderView = (LinearLayout) studyProgressContentView.findViewById(R.id.ll_study_progress_header);
        llAverageView = (LinearLayout) studyProgressContentView.findViewById(R.id.ll_study_progress_average);
        llPercentageView = (LinearLayout) studyProgressContentView.findViewById(R.id.ll_study_progress_percentage);
        llStudyProgressDetails = (LinearLayout) studyProgressContentView.findViewById(R.id.ll_study_progress_details);
        llActionView = (LinearLayout) studyProgressContentView.findViewById(R.id.ll_study_progress_action);
        llDisclaimer = (LinearLayout) studyProgressContentView.findViewById(R.id.ll_study_progress_disclaimer);
        llPieChart = (LinearLayout) studyProgressContentView.findViewById(R.id.ll_study_progress_pie_chart);

        tvCourseDescription = (TextView) studyProgressContentView.findViewById(R.id.tv_study_progress_description);
        tvCourseTitle = (TextView) studyProgressContentView.findViewById(R.id.tv_study_progress_course);
        tvCourseExamProgramme = (TextView) studyProgressContentView.findViewById(R.id.tv_study_progress_programme);
        tvAverage = (TextView) studyProgressContentView.findViewById(R.id.tv_study_progress_average);
        tvPercentage = (TextView) studyProgressContentView.findViewById(R.id.tv_study_progress_percentage);
        tvDisclaimer = (TextView) studyProgressContentView.findViewById(R.id.tv_study_progress_disclaimer);

        btnOpenDetail = (Button) studyProgressContentView.findViewById(R.id.btn_study_progress_open_detail);
        Drawable buttonDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_button_rounded);
        // SRC_IN keeps the drawable's rounded shape and paints it in one fixed color.
        buttonDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#1DB4CE"), android.graphics.PorterDuff.Mode.SRC_IN));
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            btnOpenDetail.setBackgroundDrawable(buttonDrawable);
        } else {
            btnOpenDetail.setBackground(buttonDrawable);
        }
        btnOpenDetail.setOnClickListener(this);

        pieChart = (PieChart) studyProgressContentView.findViewById(R.id.pc_study_progress);

        ivStudyProgressHeader = (ImageView) studyProgressContentView.findViewById(R.id.iv_study_progress_header);

        // setup refresh layout
        swipeLayout = (SwipeRefreshLayout) studyProgressContentView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            // parentFragment comes from setFragment; if the call throws, the
                            // exception is printed and finally still stops this layout's spinner,
                            // which is always stopped at once.
                            parentFragment.setIsRefreshing(true);
                            parentFragment.forceUpdateContent(ForceLoad.SOFT_FORCE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                });
        swipeLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);

        // Style the pie chart.
        pieChart.setHoleColor(Color.TRANSPARENT);
        // MPAndroidChart takes the hole radius as a percentage of the chart radius, so 78 leaves a
        // thin ring.
        pieChart.setHoleRadius(78);
        pieChart.setBackgroundColor(Color.TRANSPARENT);
        // With touch off the chart cannot be rotated or highlighted by the user.
        pieChart.setTouchEnabled(false);
        pieChart.setDescription(null);

        //Change visibility based on client resources
        llPieChart.setVisibility(getResources().getBoolean(R.bool.wants_study_progress_charts) ? View.VISIBLE : View.GONE);
        // Each of these sections follows its own boolean resource, just as the pie chart section
        // does, so a build can turn sections on or off without code changes.
        llAverageView.setVisibility(getResources().getBoolean(R.bool.wants_study_progress_average) ? View.VISIBLE : View.GONE);
        llPercentageView.setVisibility(getResources().getBoolean(R.bool.wants_study_progress_percentage) ? View.VISIBLE : View.GONE);
        llActionView.setVisibility(getResources().getBoolean(R.bool.wants_study_progress_button) ? View.VISIBLE : View.GONE);
        llDisclaimer.setVisibility(getResources().getBoolean(R.bool.wants_study_progress_disclaimer) ? View.VISIBLE : View.GONE);

        return studyProgressContentView;
    }

    @Override
    public void refreshData(SCFStudyProgress studyProgress) {
        // Stored so the detail button opens the record now displayed.
        this.studyProgress = studyProgress;
        setText(studyProgress);
        setPieChartData(studyProgress);
        animatePieChart(studyProgress);
    }

    private void setText(SCFStudyProgress studyProgress) {
        // Set text fields
        tvCourseDescription.setText(studyProgress.getDescription());
        tvCourseTitle.setText(studyProgress.getLongName());
        tvCourseExamProgramme.setText(studyProgress.getExamenProgram());

        // Replace commas with dots so the average result parses as a double.
        String averageResult = studyProgress.getAverageResult();
        double doubleAverageResult = 0;
        try {
            // For example "7,5" becomes "7.5" and parses to 7.5; a value that still fails leaves
            // the average text unchanged and logs the record.
            doubleAverageResult = Double.parseDouble(averageResult.replace(",", "."));
            tvAverage.setText(getRoundedDecimalString(doubleAverageResult));
        } catch (NumberFormatException e) {
            String msgException = TAG + "_setText: Couldn't format average result to a double." +
                    " SCFStudyProgress = " + studyProgress.toString();
            Logging.logCaughtException(TAG, msgException, new NumberFormatException(msgException));
        }

        // An empty description, name or programme hides its view; these checks need non-null
        // strings.
        tvCourseDescription.setVisibility(studyProgress.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        tvCourseTitle.setVisibility(studyProgress.getLongName().isEmpty() ? View.GONE : View.VISIBLE);
        tvCourseExamProgramme.setVisibility(studyProgress.getExamenProgram().isEmpty() ? View.GONE : View.VISIBLE);
        // For example, 45 points against a minimum of 60 gives 75.0, shown as "75%" with zero
        // decimals. An empty string counts as 0, as in setPieChartData. A minimum
        // of 0 yields Infinity or NaN instead of an exception.
        double points = studyProgress.getPoints().equals("") ? 0 : Double.parseDouble(studyProgress.getPoints());
        double minimumPoints = studyProgress.getMinimumPoints().equals("") ? 0 : Double.parseDouble(studyProgress.getMinimumPoints());
        double doublePointsResult = (points / minimumPoints) * 100;
        tvPercentage.setText(getRoundedDecimalString(doublePointsResult) + "%");

    }

    private void setPieChartData(SCFStudyProgress studyProgress) {
        // Points are parsed as whole numbers here; a null record or an empty string gives 0.
        int result = 0;
        if (studyProgress != null && !studyProgress.getPoints().equals("")) {
            result = Integer.parseInt(studyProgress.getPoints());
        }

        int max = 0;
        if (studyProgress != null && !studyProgress.getMinimumPoints().equals("")) {
            max = Integer.parseInt(studyProgress.getMinimumPoints());
        }

        // This text is replaced frame by frame once the animator runs; for 45 and 60 it starts as
        // "45\n60 / EC".
        String centerTextString = result + "\n" + max + " / EC";

        SpannableString piechartCenterText = new SpannableString(centerTextString);

        // The string starts with result, so indexOf finds it at 0 and the span enlarges only that
        // number, 2.2 times.
        int firstResultWordStart = centerTextString.indexOf(String.valueOf(result));
        int firstResultWordEnd = firstResultWordStart + String.valueOf(result).length();
        piechartCenterText.setSpan(new RelativeSizeSpan(2.2f), firstResultWordStart, firstResultWordEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Do not show a value that is bigger than the max.
        if (result > max) result = max;

        // After capping, 70 points against 60 gives slices 60 and 0, a full ring; 45 against 60
        // gives 45 and 15. The center text above keeps the uncapped value.
        float required = (max - result);

        ArrayList<PieEntry> values = new ArrayList<>();
        values.add(new PieEntry(result, "Points"));
        values.add(new PieEntry(required, "Required"));

        PieDataSet dataSet = new PieDataSet(values, ""); // add entries to dataset
        // Resource ids are resolved to colors through the activity, in entry order: points first,
        // required second.
        dataSet.setColors(new int[]{R.color.status_available, R.color.bg_white}, getActivity());

        final PieData pieData = new PieData(dataSet);
        pieChart.setData(pieData);
        pieChart.setCenterText(piechartCenterText);
        pieChart.setCenterTextTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        pieChart.setCenterTextColor(ContextCompat.getColor(getContext(), android.R.color.tab_indicator_text));
        pieChart.setCenterTextSize(26f);

        pieChart.getLegend().setEnabled(false);

        // Hides the numbers drawn on the slices of every data set.
        for (IPieDataSet set : pieChart.getData().getDataSets()) {
            set.setDrawValues(false);
        }

        Description chartDescription = new Description();
        chartDescription.setEnabled(false);
        pieChart.setDescription(chartDescription);
        pieChart.setDrawEntryLabels(false);

        // Attaches to the view's ViewPropertyAnimator, which is separate from the chart's own
        // animateY.
        pieChart.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                isAnimating = true;
            }
        });

        // Both this and the count in animatePieChart last 500 ms, so the slices and the number
        // grow together.
        if (!isAnimating)
            pieChart.animateY(500);
        pieChart.notifyDataSetChanged();
        pieChart.invalidate();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The disclaimer is fetched only when the module enables has_disclaimer; mModule is set in
        // onCreateView, which runs first.
        if (SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "has_disclaimer")) {
            getDisclaimer();
        }
        // Because the instance is retained, this redraws the last record given to refreshData, or
        // the one from the arguments if none was given.
        setText(studyProgress);
        setPieChartData(studyProgress);
        animatePieChart(studyProgress);
    }

    private void animatePieChart(SCFStudyProgress studyProgress) {
        // Empty points count as 0, as in setPieChartData.
        int result = 0;
        if (studyProgress != null && !studyProgress.getPoints().equals("")) {
            result = Integer.parseInt(studyProgress.getPoints());
        }
        // Counts the center number from 0 up to the points value; with 45 points the text steps up
        // to 45.
        ValueAnimator animator = ValueAnimator.ofInt(0, result);
        animator.setDuration(500);

        int max = 0;
        if (studyProgress != null && !studyProgress.getMinimumPoints().equals("")) {
            max = Integer.parseInt(studyProgress.getMinimumPoints());
        }

        // When true the text reads "45\n60 / EC"; when false it reads "45\n/ 60".
        boolean showStudyPoints = getContext().getResources().getBoolean(R.bool.wants_study_progress_study_points_in_chart);
        String forwardSlash = showStudyPoints ? "" : "/ ";
        // Copied into a final local so the anonymous listener can capture it.
        final int minimumPoints = max;
        final String studyPointsIdentifier = showStudyPoints ? " / EC" : "";

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                String centerTextString = animatedValue + "\n" + forwardSlash + minimumPoints + studyPointsIdentifier;
                SpannableString piechartCenterText = new SpannableString(centerTextString);

                // The same enlarging span as setPieChartData, applied again on each frame since
                // the text changes.
                int firstResultWordStart = centerTextString.indexOf(String.valueOf(animatedValue));
                int firstResultWordEnd = firstResultWordStart + String.valueOf(animatedValue).length();
                piechartCenterText.setSpan(new RelativeSizeSpan(2.2f), firstResultWordStart, firstResultWordEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                pieChart.setCenterText(piechartCenterText);
            }
        });

        // Start sets isAnimating and end clears it. A refreshData during the count therefore skips
        // both new animations, and the new data is drawn without animation.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        if (!isAnimating)
            animator.start();
    }

    /**
     * For example 7.456 is formatted as "7.46", parsed to a float, and passed to the SCFUtils
     * rounding chosen by the decimals resource; any count other than 1 or 2 rounds to no decimals.
     */
    private String getRoundedDecimalString(double value) {
        String valueString = String.valueOf(value);
        valueString = valueString.replace(",", ".");
        value = Double.parseDouble(valueString);

        // Locale.ROOT makes format write a dot, which Float.parseFloat needs; a locale with a
        // comma separator would make the parse fail.
        switch (getResources().getInteger(R.integer.study_progress_rounded_number_of_decimals)) {
            case 0:
                return SCFUtils.roundToNoDecimal(Float.parseFloat(String.format(Locale.ROOT, "%.2f", value)));
            case 1:
                return SCFUtils.roundToSingleDecimal(Float.parseFloat(String.format(Locale.ROOT, "%.2f", value)));
            case 2:
                return SCFUtils.roundToTwoDecimal(Float.parseFloat(String.format(Locale.ROOT, "%.2f", value)));
            default:
                return SCFUtils.roundToNoDecimal(Float.parseFloat(String.format(Locale.ROOT, "%.2f", value)));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_study_progress_open_detail) {
            // Passes the record on screen now, which refreshData may have replaced.
            StudyProgressDetailFragment studyProgramDetailContentFragment = StudyProgressDetailFragment.newInstance(studyProgress);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            // Replaces what is in the activity's container and adds to the back stack, so Back
            // returns to this screen.
            ft.replace(R.id.container, studyProgramDetailContentFragment, "studyProgramDetailContentFragment");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs a non-forced content load once the activity exists.
        super.onActivityCreated(savedInstanceState);

        // Retrieve data
        forceUpdateContent(ForceLoad.DONT_FORCE);
    }

    // Content interface methods
    @Override
    public String getResourceUrl() {
        // Returns an empty string, so this fragment names no resource of its own.
        return "";
    }

    @Override
    public void updateContent(ArrayList<?> content) {
        // Non-empty content replaces the programme list; empty content hides the action button
        // area.
        if (!content.isEmpty()) {
            studyProgrammes.clear();
            studyProgrammes.addAll((ArrayList<SCFStudyProgram>) content);
        } else {
            llActionView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_study_progress);
    }

    /**
     * This method will set the disclaimer.
     *
     * @param content Information about the disclaimer
     */
    private void setDisclaimer(SCFContent content) {
        //Load Disclaimer
        tvDisclaimer.setVisibility(View.VISIBLE);
        // Makes the text visible even where the surrounding disclaimer section is hidden by its
        // resource flag.
        tvDisclaimer.setText(content.getDescription());
    }

    /**
     * This method will retrieve the disclaimer content.
     */
    private void getDisclaimer() {
        // Request the content of the disclaimer category
        HashMap<String, String> parameters = new HashMap<>();
        // Map values must be strings, hence String.valueOf.
        parameters.put("category",
                String.valueOf(3));

        // Stored under its own name, so a refresh never reads the other content categories that
        // the same resource stores.
        SCFTerraApi.getInstance().request(getString(R.string.terra_resource_content),
                ForceLoad.SOFT_FORCE, true,
                parameters, null, null, 0, getString(R.string.terra_resource_content) + "_study_progress",
                new SCFInstitutionResponseHandler() {
                    @Override
                    public void onSuccess(Object... results) {

                        // Only the first result is used, and only if it is SCFContent; otherwise
                        // the disclaimer text stays unset.
                        if (results[0] != null && results[0] instanceof SCFContent) {
                            SCFContent disclaimer = (SCFContent) results[0];
                            setDisclaimer(disclaimer);
                        }
                    }

                    @Override
                    public void onFailure(String message, boolean retry) {

                        // Failures are only logged, and the disclaimer text stays unset.
                        Log.e("StudyProgress", message);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Must run before any swipe refresh, which calls into this parent.
     */
    public void setFragment(StudyProgressFragment studyProgressFragment) {
        parentFragment = studyProgressFragment;

    }


}
