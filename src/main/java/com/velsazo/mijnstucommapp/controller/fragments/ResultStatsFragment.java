/*
 * Shows statistics for one result: a bar chart of the grade distribution, a list of participants,
 * mean and the student's mark, and the result's long name. The result comes in through setResult,
 * which stores it in the arguments; onCreate reads it back and starts a load. onCreateLoader
 * builds the request parameters from the result for a VelsaZoDataLoader. updateContent keeps the
 * first loaded item as the detail, and updateResultStats then picks between the placeholder and
 * the chart and list, calling drawBarChart for the bars. The instance is retained, so result and
 * resultDetail survive while the views are rebuilt.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.framework.results.SCFResultDetail;
import com.velsazo.framework.timetable.SCFKeyValue;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.adapters.DetailAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResultStatsFragment extends DefaultDetailFragment {
    private static final String KEY_RESULT = "key_result";

    private BarChart barChart;
    private TextView statsDescription;
    private ProgressBar loadingSpinner;


    private View placeHolderView;
    private ListView statsList;
    private View dividerLine;

    /**
     * result must be set through setResult before onCreate. resultDetail stays null until a
     * non-empty load arrives.
     */
    private SCFResult result;
    private SCFResultDetail resultDetail;

    public ResultStatsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from setResult. A fragment created without them throws
        // NullPointerException here.
        result = (SCFResult) getArguments().getSerializable(KEY_RESULT);
        // With the instance retained, onCreate runs once, while onViewCreated also loads on every
        // view rebuild. Both together mean the content is requested again for each new set of
        // views.
        forceUpdateContent(ForceLoad.HARD_FORCE);

        setHasOptionsMenu(true);
        // Keeps result and resultDetail across configuration changes instead of reloading from
        // arguments.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.result_stats_layout, container, false);

        loadingSpinner = (ProgressBar) result.findViewById(R.id.loading_spinner);

        placeHolderView = result.findViewById(R.id.placeholder_stats);
        ((TextView) placeHolderView.findViewById(R.id.placeholder_text)).setTypeface(fontMain);
        ((TextView) placeHolderView.findViewById(R.id.placeholder_text)).setText(getResources().getString(R.string.placeholder_no_stats));

        statsList = ((ListView) result.findViewById(R.id.result_stats_list));

        statsDescription = (TextView) result.findViewById(R.id.stats_description);
        statsDescription.setTypeface(fontHeading);

        barChart = ((BarChart) result.findViewById(R.id.bar_chart));
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.getXAxis().setDrawAxisLine(false);
        barChart.getXAxis().setDrawGridLines(false);
        // Leaves one x-axis unit of room after the last bar.
        barChart.getXAxis().setSpaceMax(1f);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // The chart is display only; it does not respond to taps or gestures.
        barChart.setTouchEnabled(false);
        barChart.setDescription(new Description());
        barChart.setDrawGridBackground(false);

        dividerLine = result.findViewById(R.id.divider_line);

        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        forceUpdateContent(ForceLoad.HARD_FORCE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((DefaultActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.fragment_title_result_stats_item));
    }


    @Override
    public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {
        // The request parameters identify the result's test. args must be non-null and carry
        // "forced", or this throws.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        // Every value comes from the result that setResult stored, so onCreate must have read it
        // before the loader is created.
        requestParams.put("code", result.getCourseCode());
        requestParams.put("test_date", result.getTestDate());
        requestParams.put("year", result.getYear());
        requestParams.put("type", result.getType());
        requestParams.put("period", result.getPeriod());
        return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"), requestParams, false);
    }

    @Override
    public void updateContent(ArrayList<?> content) {
        // An empty list keeps whatever resultDetail was loaded before. It stays null on a first
        // empty load, and then the placeholder shows.
        if(!content.isEmpty()) {
            resultDetail = (SCFResultDetail) content.get(0);

            barChart.invalidate();
        }

        // The spinner is hidden on every delivery, whether or not the list is empty.
        loadingSpinner.setVisibility(View.GONE);
        updateResultStats();
    }

    @Override
    public String getResourceUrl() {
        return getResources().getString(R.string.explorer_resource_study_results_detail);
    }

    @Override
    public String getFileSaveName() {
        // Uses the same save name that ResultsNewDetailFragment derives for this result.
        return ResultsNewDetailFragment.getFileSaveName(result);
    }


    private void updateResultStats() {
        if (resultDetail == null) {
            placeHolderView.setVisibility(View.VISIBLE);
            barChart.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else {
            placeHolderView.setVisibility(View.GONE);
            barChart.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            FragmentActivity activity = getActivity();
            // getActivity returns null when the fragment is detached. The visibilities above are
            // already switched, but the chart and list are not filled then.
            if (activity != null) {
                drawBarChart();
                ArrayList<SCFDetailItem> list = new ArrayList<>();
                // Each value is turned into a string by concatenating it with "", so the list
                // shows whatever text its toString gives.
                list.add(new SCFDetailItem(R.string.detail_result_stat_participants, "" + resultDetail.getTotalParticipants()));
                list.add(new SCFDetailItem(R.string.detail_result_stat_average_result, "" + resultDetail.getMean()));
                list.add(new SCFDetailItem(R.string.detail_result_stat_your_result, "" + result.getMark()));

                DetailAdapter detailAdapter = new DetailAdapter(activity, list, false);
                statsList.setAdapter(detailAdapter);
                statsDescription.setText(result.getLongName());
            }
        }
    }

    private void drawBarChart() {
        ArrayList<SCFKeyValue> resultList = resultDetail.getDistribution();
        List<IBarDataSet> dataSets = new ArrayList<>();

        // The ten colors cover bar positions 0 to 9. Positions 0 to 2 get grade1, 3 to 8 get
        // grade2 to grade7, and 9 gets grade7 again. Position 10 wraps to grade1 through the
        // modulo below.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(getContext(), R.color.grade1));
        colors.add(ContextCompat.getColor(getContext(), R.color.grade1));
        colors.add(ContextCompat.getColor(getContext(), R.color.grade1));
        colors.add(ContextCompat.getColor(getContext(), R.color.grade2));
        colors.add(ContextCompat.getColor(getContext(), R.color.grade3));
        colors.add(ContextCompat.getColor(getContext(), R.color.grade4));
        colors.add(ContextCompat.getColor(getContext(), R.color.grade5));
        colors.add(ContextCompat.getColor(getContext(), R.color.grade6));
        colors.add(ContextCompat.getColor(getContext(), R.color.grade7));
        colors.add(ContextCompat.getColor(getContext(), R.color.grade7));

        IValueFormatter valueFormatter = new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Casting to int drops the fraction, so 12.0 is shown as "12" and 3.7 as "3".
                return "" + (int) value;
            }
        };

        BarDataSet dataSet;
        // Each entry gets its own data set so every bar can carry its own color and key. The bar's
        // x position is its list index i, so a skipped entry leaves a gap: if entry 2 fails to
        // parse, there is no bar at x = 2.
        for (int i = 0; i < resultList.size(); i++) {
            ArrayList<BarEntry> entries = new ArrayList<>();
            SCFKeyValue item = resultList.get(i);

            try {
                // Only whole-number values draw a bar; text such as "3.5" or "" throws
                // NumberFormatException and is skipped.
                int value = Integer.parseInt(item.getValue());
                entries.add(new BarEntry(i, value));
                dataSet = new BarDataSet(entries, item.getKey());
                //A formatter is applied to remove the decimal points.
                dataSet.setValueFormatter(valueFormatter);
                //Set the colors used to fill the graph.
                dataSet.setColor(colors.get(i % colors.size()));
                //And add the BarDataSet to the list.
                dataSets.add(dataSet);
            } catch (NumberFormatException e) {
                //Ignore the NumberFormat Exception.
            }
        }

        //Apply the BarDataSet list to the created BarData.
        BarData data = new BarData(dataSets);
        //Apply the data to the chart
        barChart.setData(data);
        //Show the data to the user.
        barChart.animateY(1000);
        //Disable the legend.
        barChart.getLegend().setEnabled(false);
    }

    /**
     * Call this before the fragment is added, because onCreate reads the result back from these
     * arguments.
     */
    public void setResult(SCFResult result) {
        this.result = result;
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_RESULT, result);
        setArguments(arguments);
    }

}
