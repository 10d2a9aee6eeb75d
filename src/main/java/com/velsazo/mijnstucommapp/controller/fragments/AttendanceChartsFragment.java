/*
 * Renders the relative stats of an SCFAttendanceItem as four pie charts. The main chart shows the
 * present, unauthorized and authorized shares in their own colours, and three small charts each
 * highlight one share against white slices. The item arrives through the arguments bundle at
 * creation, or through update, which replaces it and redraws every chart. Each chart method builds
 * the same three entries in the same order (current, unauthorized, authorized), so the colour
 * positions passed to setColors map to those slices. All charts pass through finalizePieChart via
 * small or main wrappers, which fix the center text size and description.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.velsazo.framework.attendance.SCFAttendanceItem;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.AttendanceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment which presents attendance via charts.
 */
public class AttendanceChartsFragment extends Fragment implements AttendanceAdapter.UpdateableFragment {

    /**
     * Bundle key under which newInstance stores the serializable item and onCreate reads it back.
     */
    private final static String KEY_ATTENDANCE_ITEM = "attendance_item";
    private Holder mHolder;
    /**
     * Item whose getRelativeStats() supplies every chart value; update replaces it.
     */
    private SCFAttendanceItem mAttendanceItem;

    public static AttendanceChartsFragment newInstance(SCFAttendanceItem attendanceItem) {
        AttendanceChartsFragment fragment = new AttendanceChartsFragment();
        Bundle args = new Bundle();
        // The item is stored with putSerializable, so it is serialized into the arguments bundle
        // rather than held by reference.
        args.putSerializable(KEY_ATTENDANCE_ITEM, attendanceItem);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so mAttendanceItem survives while
        // the views are recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.i("AttendanceCharts", "called onCreate");

        // Without arguments mAttendanceItem stays null, and the chart setup in onViewCreated reads
        // it directly.
        if (getArguments() != null) {
            mAttendanceItem = (SCFAttendanceItem)getArguments().getSerializable(KEY_ATTENDANCE_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendance, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHolder = new Holder(view);
        // Charts are drawn before the explanation is set, and both depend on the holder created on
        // the line above.
        setupPieCharts();
        setupExplanationField();
    }

    /* update: receives item, calls update of all charts */
    @Override
    public void update(SCFAttendanceItem attendanceItem) {
        // The item is stored before drawing so that each chart method reads the new values.
        mAttendanceItem = attendanceItem;

        // Any exception while redrawing is printed and otherwise ignored, for example update
        // arriving before onViewCreated while mHolder is still null; the new item is kept either
        // way.
        try {
            setMainPieChart();
            setAttendanceChart();
            setUnauthorizedAttendanceChart();
            setAuthorizedAttendanceChart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders all PieCharts in the view, which have a specific setup method.
     */
    private void setupPieCharts() {
        setMainPieChart();
        setAttendanceChart();
        setUnauthorizedAttendanceChart();
        setAuthorizedAttendanceChart();
    }

    /**
     * Creates a text field to explain showing data.
     */
    private void setupExplanationField() {
        // An empty string resource hides the whole explanation container instead of showing an
        // empty text.
        String explanation = getResources().getString(R.string.attendance_data_explanation);

        if (!explanation.isEmpty()) {
            mHolder.llDataExplanationContainer.setVisibility(View.VISIBLE);
            mHolder.tvDataExplanation.setText(explanation);
        } else {
            mHolder.llDataExplanationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the authorized attendance PieChart.
     */
    private void setAuthorizedAttendanceChart() {
        List<PieEntry> entries = new ArrayList<>();
        // Entries are always in the order current, unauthorized, authorized, and setColors below
        // colours them by that position.
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getCurrent(), ""));
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getUnauthorized(), ""));
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getAuthorized(), ""));

        PieDataSet pieDataSet = new PieDataSet(entries, "");
        int authorizedColor = ResourcesCompat.getColor(getResources(), R.color.attendance_authorized, null);
        // Only the third slice, authorized, gets a colour; the other two are white, so the ring
        // shows just the authorized share.
        pieDataSet.setColors(Color.WHITE, Color.WHITE, authorizedColor);
        pieDataSet.setDrawValues(false);

        PieData pieData = new PieData(pieDataSet);

        // The center text is the authorized share passed through SCFUtils.roundToSingleDecimal
        // with "%" appended.
        String part = String.valueOf(SCFUtils.roundToSingleDecimal((float)mAttendanceItem.getRelativeStats().getAuthorized())) + "%";
        Description description = new Description();
        description.setText(getString(R.string.attendance_authorized));

        finalizeSmallPieChart(mHolder.chartAuthorizedAttendance, part, pieData, description);
        // The center text colour is set after finalizing so that it matches the highlighted slice.
        mHolder.chartAuthorizedAttendance.setCenterTextColor(authorizedColor);
        // notifyDataSetChanged makes the chart recompute from the data set just assigned before
        // invalidate redraws it.
        mHolder.chartAuthorizedAttendance.notifyDataSetChanged();
        mHolder.chartAuthorizedAttendance.invalidate();
    }

    /**
     * Sets PieChart which shows unauthorized attendance.
     */
    private void setUnauthorizedAttendanceChart() {
        List<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getCurrent(), ""));
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getUnauthorized(), ""));
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getAuthorized(), ""));

        PieDataSet pieDataSet = new PieDataSet(entries, "");
        int unauthorizedColor = ResourcesCompat.getColor(getResources(), R.color.attendance_unauthorized, null);
        // Highlights the second slice, unauthorized, in its colour and leaves the other two white.
        pieDataSet.setColors(Color.WHITE, unauthorizedColor, Color.WHITE);
        pieDataSet.setDrawValues(false);

        PieData pieData = new PieData(pieDataSet);

        String part = String.valueOf(SCFUtils.roundToSingleDecimal((float)mAttendanceItem.getRelativeStats().getUnauthorized())) + "%";

        Description description = new Description();
        description.setText(getString(R.string.attendance_unauthorized));

        finalizeSmallPieChart(mHolder.chartUnauthorizedAttendance, part, pieData, description);
        mHolder.chartUnauthorizedAttendance.setCenterTextColor(unauthorizedColor);
        mHolder.chartUnauthorizedAttendance.notifyDataSetChanged();
        mHolder.chartUnauthorizedAttendance.invalidate();
    }

    /**
     * Sets PieChart which shows attendance in general.
     */
    private void setAttendanceChart() {
        List<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getCurrent(), ""));
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getUnauthorized(), ""));
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getAuthorized(), ""));

        PieDataSet pieDataSet = new PieDataSet(entries, "");
        int currentColor = ResourcesCompat.getColor(getResources(), R.color.attendance_present, null);
        // Highlights the first slice, current, in the present colour and leaves the other two
        // white.
        pieDataSet.setColors(currentColor, Color.WHITE, Color.WHITE);
        pieDataSet.setDrawValues(false);

        PieData pieData = new PieData(pieDataSet);

        String part = String.valueOf(SCFUtils.roundToSingleDecimal((float)mAttendanceItem.getRelativeStats().getCurrent())) + "%";
        Description description = new Description();
        description.setText(getString(R.string.attendance));

        finalizeSmallPieChart(mHolder.chartAttendance, part, pieData, description);
        mHolder.chartAttendance.setCenterTextColor(currentColor);
        mHolder.chartAttendance.notifyDataSetChanged();
        mHolder.chartAttendance.invalidate();
    }

    /**
     * Builds the large chart with all three slices in their own colours and a center text showing
     * the current share, optionally followed by a minimum line.
     */
    private void setMainPieChart() {
        List<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getCurrent(), ""));
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getUnauthorized(), ""));
        entries.add(new PieEntry((float)mAttendanceItem.getRelativeStats().getAuthorized(), ""));

        PieDataSet pieDataSet = new PieDataSet(entries, "");

        int currentColor = ResourcesCompat.getColor(getResources(), R.color.attendance_present, null);
        int unauthorizedColor = ResourcesCompat.getColor(getResources(), R.color.attendance_unauthorized, null);
        int authorizedColor = ResourcesCompat.getColor(getResources(), R.color.attendance_authorized, null);
        // The main chart uses a fixed grey for its center text, unlike the small charts, whose
        // center text matches their slice colour.
        int textColor = Color.parseColor("#777777");

        pieDataSet.setColors(currentColor, unauthorizedColor, authorizedColor);
        pieDataSet.setDrawValues(false);

        PieData pieData = new PieData(pieDataSet);

        // whether the minimum percentage is shown below the current percentage
        boolean showMin = SCFAttributeUtils.getBooleanWithVisibilityCheck(
                SCFConfigHandler.getInstance().getModule("module_attendance"),
                "enable_min_percentage"
        );

        // String concatenation converts the rounded value implicitly, matching the explicit
        // String.valueOf used in the small charts.
        String part = SCFUtils.roundToSingleDecimal((float)mAttendanceItem.getRelativeStats().getCurrent()) + "%";
        // When showMin is on, the text gets a second line "min " followed by the unrounded minimum
        // value.
        String minimum = showMin ? ("\nmin " + String.valueOf(mAttendanceItem.getRelativeStats().getMin())) : "";
        String text = part + minimum;

        SpannableString spannableCenterText = new SpannableString(text);
        // part always begins the text, so partStart is 0.
        int partStart = text.indexOf(part);
        int partEnd = partStart + part.length();
        // When minimum is empty, indexOf("") returns 0, so minStart and minEnd are both 0 and the
        // size span below covers nothing; otherwise minStart equals part.length(), e.g. 5 for
        // "87.5%".
        int minStart = text.indexOf(minimum);
        int minEnd = minStart + minimum.length();

        // The percentage is bold and 1.2 times the center text size, which finalizeMainPieChart
        // sets to 24.
        spannableCenterText.setSpan(new StyleSpan(Typeface.BOLD), partStart, partEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableCenterText.setSpan(new RelativeSizeSpan(1.2f), partStart, partEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The min line gets an absolute size of 31; the true flag makes the unit
        // device-independent pixels.
        spannableCenterText.setSpan(new AbsoluteSizeSpan(31, true), minStart, minEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The main chart passes no description, so finalizePieChart substitutes an empty one.
        finalizeMainPieChart(mHolder.chartMain, spannableCenterText, pieData);
        mHolder.chartMain.setCenterTextColor(textColor);
        mHolder.chartMain.notifyDataSetChanged();
        mHolder.chartMain.invalidate();
    }

    /**
     * Finalizes setup of the PieChart.
     *
     * @param pieChart to set values on.
     * @param textSize center text size, only applied when greater than zero.
     */
    private void finalizePieChart(PieChart pieChart, float textSize, SpannableString spanCenterText, PieData pieData, Description description) {
        // The font comes from SCFFontCache using the R.string.font_main resource and is applied to
        // both the center text and the description.
        Typeface font = SCFFontCache.getFromResourceId(R.string.font_main, getActivity());

        pieChart.setCenterText(spanCenterText);
        pieChart.setCenterTextTypeface(font);
        // Passing 0 skips this step, which keeps the 14f size that finalizeSmallPieChart set
        // before calling.
        if (textSize > 0) {
            pieChart.setCenterTextSize(textSize);
        }
        pieChart.getLegend().setEnabled(false);
        // A hole radius of 75 percent leaves only a thin ring for the slices.
        pieChart.setHoleRadius(75);
        pieChart.setHardwareAccelerationEnabled(true);

        pieChart.setMaxAngle(400.0f);

        pieChart.setUsePercentValues(true);
        // Touch is disabled, so the charts cannot be rotated and their slices cannot be
        // highlighted.
        pieChart.setTouchEnabled(false);
        pieChart.setData(pieData);

        // Only finalizeMainPieChart passes null, and a blank Description replaces it so that the
        // font and size below can still be applied.
        if (description == null) {
            description = new Description();
            description.setText("");
        }

        description.setTypeface(font);
        description.setTextSize(11f);

        // The prepared description is set on the chart; the main chart's is blank, so no label is drawn there.
        pieChart.setDescription(description);
        // Every chart's description text uses the same fixed grey, set on the description after it
        // is assigned.
        pieChart.getDescription().setTextColor(Color.parseColor("#808080"));

        pieChart.setBackgroundColor(Color.TRANSPARENT);
        // A transparent background and hole let the layout behind the chart show through.
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.invalidate();

        // Every call replays the 500 ms Y animation, so update animates all four charts again.
        pieChart.animateY(500);
    }

    /**
     * Finalizes chart as 'small' chart.
     */
    private void finalizeSmallPieChart(PieChart pieChart, String centerText, PieData data, Description description) {
        // The size is set here, and finalizePieChart is passed 0f so that it does not overwrite
        // it.
        pieChart.setCenterTextSize(14f);
        SpannableString spannableText = new SpannableString(centerText);
        finalizePieChart(pieChart, 0f, spannableText, data, description);
    }

    /**
     * Finalizes all remaining settups for the bigger PieChart.
     */
    private void finalizeMainPieChart(PieChart pieChart, SpannableString spanCenterText, PieData pieData) {
        // Passes 24f as the center text size and no description.
        finalizePieChart(pieChart, 24f, spanCenterText, pieData, null);
    }

    /**
     * Views of the fragment_attendance layout, looked up once per onViewCreated.
     */
    private class Holder {
        PieChart chartMain;
        PieChart chartAttendance;
        PieChart chartUnauthorizedAttendance;
        PieChart chartAuthorizedAttendance;
        LinearLayout llDataExplanationContainer;
        TextView tvDataExplanation;

        private Holder(View v) {
            chartMain = (PieChart)v.findViewById(R.id.chart_main);
            chartAttendance = (PieChart)v.findViewById(R.id.chart_attendance);
            chartUnauthorizedAttendance = (PieChart)v.findViewById(R.id.chart_unauthorized_attendance);
            chartAuthorizedAttendance = (PieChart)v.findViewById(R.id.chart_authorized_attendance);
            llDataExplanationContainer = (LinearLayout)v.findViewById(R.id.ll_attendance_explanation_container);
            tvDataExplanation = (TextView)v.findViewById(R.id.tv_attendance_explanation);
        }
    }
}
