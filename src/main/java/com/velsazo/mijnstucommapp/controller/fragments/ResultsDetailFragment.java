/*
 * Shows the details of one study result as a list, and offers an action that opens statistics for
 * it. newInstance stores the result in the argument bundle; onCreate reads it back and has
 * ResultPresenter turn it into detail items, which onCreateView hands to a DetailAdapter.
 * onCreateView also reads a boolean resource that decides whether the statistics action is shown.
 * onPrepareOptionsMenu applies that flag and tints the icon with the configured toolbar text
 * color. Choosing the action replaces this fragment in the activity container with a
 * ResultStatsFragment for the same result.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.config.SCFConfig;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.ResultDetailActivity;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.adapters.DetailAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;
import com.velsazo.mijnstucommapp.presenters.ResultPresenter;

import java.util.ArrayList;

/**
 * A fragment that displays details about the
 * selected result.
 */
public class ResultsDetailFragment extends DefaultDetailFragment {

    /**
     * TAG that can be used, for example, for logging
     */
    public static final String TAG = ResultDetailActivity.class.getSimpleName();
    /**
     * Key, which can be used for analytics
     */
    public static final String ANALYTICS_TAG = "StudyResultsDetail";
    /**
     * Key used in the Bundle
     */
    private static final String KEY_RESULT = "key_result";

    /**
     * TO keep track if the module "result_statistics" has been enabled
     */
    private boolean hasStatsModule;
    /**
     * The detail items of the result, as shown in the list
     */
    private ArrayList<SCFDetailItem> presentableItems;

    /**
     * Created over presentableItems in each onCreateView; updateContent relies on it having been
     * set.
     */
    private DetailAdapter detailAdapter;

    /**
     * The result being shown, read from the arguments in onCreate and also handed to the
     * statistics fragment.
     */
    private SCFResult result;

    public ResultsDetailFragment() {
    }

    /**
     * Puts the result in the argument bundle as a Serializable, so it is still there when the
     * framework recreates the fragment. Use this rather than the empty constructor, which leaves
     * result unset.
     */
    public static ResultsDetailFragment newInstance(@NonNull SCFResult result) {
        ResultsDetailFragment rdf = new ResultsDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_RESULT, result);
        rdf.setArguments(args);
        return rdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            result = (SCFResult) getArguments().getSerializable(KEY_RESULT);
        }
        // The presenter converts the result into list rows once; the adapter later displays this
        // same list object.
        ResultPresenter resultPresenter = new ResultPresenter(result, getResources());
        presentableItems = resultPresenter.getPresentableDetailItems();
        setHasOptionsMenu(true);
        // The fragment is retained across configuration changes, so onCreate runs once and result,
        // items and hasStatsModule are kept. onCreateView builds the adapter for each new view.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View detailView = inflater.inflate(R.layout.results_detail, container, false);
        ListView resultsView = (ListView) detailView.findViewById(R.id.results_view);
        detailAdapter = new DetailAdapter(getActivity(), presentableItems, false);
        resultsView.setAdapter(detailAdapter);

        // SCFUtils.getId looks the boolean up by name, and 0 means it is not defined, so a missing
        // flag keeps the statistics action hidden. The flag is only ever set to true, never back
        // to false.
        int id = SCFUtils.getId("wants_result_statistics", R.bool.class);
        if (id != 0 && resources.getBoolean(id)) {
            hasStatsModule = true;
        }

        return detailView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_results, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // onCreateOptionsMenu has already inflated menu_results, so the stats item is found here;
        // setVisible returns that same item for the icon work below.
        MenuItem menuItem = menu.findItem(R.id.action_open_stats).setVisible(hasStatsModule);

        Drawable drawable = menuItem.getIcon();
        SCFConfig config = SCFFileLocalStorage.getInstance().getConfig();
        if (config != null) {
            // mutate gives this icon its own drawable state, so tinting it does not recolor other
            // places that share the same icon resource. Without a config the icon keeps its own
            // color.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, Color.parseColor(config.getSettings().getColorToolbarText()));
        }
        menuItem.setIcon(drawable);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow is handled the same as a back press.
                getActivity().onBackPressed();
                return true;
            case R.id.action_open_stats:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The result is passed by setter, not through arguments. Adding the transaction to
                // the back stack lets back return to this detail view.
                ResultStatsFragment resultStatsFragment = new ResultStatsFragment();
                resultStatsFragment.setResult(result);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.container, resultStatsFragment, "resultStatsFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the hosting activity to be a DefaultActivity.
        DefaultActivity activity = (DefaultActivity) getActivity();
        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_result_item));
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_results);
    }

    @Override
    public String getResourceUrl() {
        return resources.getString(R.string.explorer_resource_study_results);
    }

    @Override
    public void updateContent(ArrayList<?> items) {
        // The items argument is ignored: the adapter still holds presentableItems and only redraws
        // it.
        detailAdapter.notifyDataSetChanged();
    }
}
