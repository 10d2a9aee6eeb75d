/*
 * Shows the study results, either as one list or as one tab per configured result type.
 * onCreateView reads the submodules of the results module from the configuration, sorts them by
 * ordering and collects their types. setupViewPager turns each type into a ResultsContentFragment
 * inside a ViewPagerAdapter, and the activity's TabLayout is then tied to the pager. When there
 * are tabs, styleTabLayout shows and colors that shared TabLayout and flattens the action bar, and
 * onDestroyView hides it and restores the saved elevation. onStart and onStop time the visit for
 * analytics, and onActivityCreated jumps to the page passed under KEY_PAGE.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ResultsFragment extends DefaultFragment {

    /**
     * Argument key for the page index selected when the view is first shown; 0 when absent.
     */
    public static final String KEY_PAGE = "page";

    /**
     * Results module from the configuration; its class name keys the analytics timer, and both
     * timer calls are skipped when it is missing.
     */
    private SCFModule mModule;
    private Analytics mAnalytics;
    private TabLayout tabLayout;

    /**
     * Set to true once the results module has at least one submodule. It decides between tabs and
     * a single list, and whether onDestroyView has styling to undo.
     */
    private boolean hasTabs;
    private int displayPage;
    /**
     * Action bar elevation saved before styleTabLayout sets it to 0, so that onDestroyView can put
     * it back.
     */
    private float defaultElevation;


    private ViewPager viewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            displayPage = getArguments().getInt(KEY_PAGE, 0);
        } else {
            displayPage = 0;
        }

        mModule = SCFConfigHandler.getInstance().getModule("module_results");
        mAnalytics = Analytics.getInstance();
        setHasOptionsMenu(true);

        // Retained, so displayPage, mModule and hasTabs survive a configuration change while the
        // view and pager adapter are rebuilt in each onCreateView.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.results, container, false);

        // retrieve the results modules from the configuration
        SCFModule resultsModule = SCFConfigHandler.getInstance().getModule("module_results");
        String[] resultTypes;
        if (resultsModule != null) {
            // make sure the submodules are ordered
            List<SCFModule> orderedSubModules = new ArrayList<>(Arrays.asList(resultsModule.getModules()));
            // Sorts ascending by ordering value, e.g. orderings 3, 1, 2 become 1, 2, 3.
            // Collections.sort is stable, so submodules with equal values keep their configured
            // order.
            Collections.sort(orderedSubModules, (submodule1, submodule2) -> Integer.valueOf(submodule1.getOrdering()).compareTo(Integer.valueOf(submodule2.getOrdering())));

            if (orderedSubModules.size() > 0) {
                resultTypes = new String[orderedSubModules.size()];
                hasTabs = true;
                // keep track of the type name for each of the submodules (if any)
                for (int i = 0; i < orderedSubModules.size(); i++) {
                    // A submodule without a type attribute leaves null at its index, so its tab is
                    // still created with a null type.
                    if (orderedSubModules.get(i).getAttributes().containsKey("type")) {
                        resultTypes[i] = SCFAttributeUtils.getValueWithVisibilityCheck(orderedSubModules.get(i), "type");
                    }
                }
            } else {
                resultTypes = new String[]{};
            }
        } else {
            resultTypes = new String[]{};
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        setupViewPager(viewPager, resultTypes);

        // The tab layout belongs to the activity, not to this fragment's view, which is why
        // onDestroyView must hide it again. Without tabs it is not made visible here.
        tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);
        if (hasTabs) {
            styleTabLayout();
        }
        // The tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    /**
     * Styles the tab layout
     */
    private void styleTabLayout() {
        tabLayout.setVisibility(View.VISIBLE);
        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        tabLayout.setBackgroundColor(configHandler.getToolbarColor());
        // The same color is used for selected and unselected tabs.
        tabLayout.setTabTextColors(configHandler.getToolbarTextColor(), configHandler.getToolbarTextColor());

        // Store the default elevation of the action bar,
        // then remove the elevation so the tabs connect to the toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MainActivity mainActivity = ((MainActivity) getActivity());
            ActionBar actionBar = mainActivity.getSupportActionBar();
            if (actionBar != null) {
                defaultElevation = actionBar.getElevation();
                actionBar.setElevation(0);
            } else {
                // With no action bar nothing is flattened, and this fallback value is only stored.
                defaultElevation = 12.0f;
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mModule != null) {
            mAnalytics.timeStop(mModule.getClassName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mModule != null) {
            mAnalytics.timeStart(mModule.getClassName());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setActionBarTitle(getResources().getString(R.string.fragment_title_results));

        // Runs after onCreateView has set the adapter, so the saved page index can be applied to
        // it.
        viewPager.setCurrentItem(displayPage);
    }

    /**
     * Adds FULL content fragments (or results lists) to the viewpager
     *
     * @param viewPager   the pager that receives the adapter
     * @param resultTypes retrieved from SCFConfig
     */
    private void setupViewPager(ViewPager viewPager, String[] resultTypes) {
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        if (hasTabs) {
            for (String type : resultTypes) {
                ResultsContentFragment resultsFragment = new ResultsContentFragment();
                Bundle args = new Bundle();
                args.putString("type", type);
                // Tabbed pages are given SOFT_FORCE, while the single untabbed list below gets
                // DONT_FORCE.
                args.putInt("forced", ForceLoad.SOFT_FORCE);
                resultsFragment.setArguments(args);
                // The tab title is the string resource named result_tab_ plus the type, e.g.
                // result_tab_exam for type exam. When getId returns 0, the unknown string is used
                // instead.
                int id = SCFUtils.getId("result_tab_" + type, R.string.class);
                String tabHeaderTextFragment = (id != 0) ? getResources().getString(id) : getResources().getString(R.string.unknown);
                adapter.addFragment(resultsFragment, tabHeaderTextFragment);
            }
        } else {
            ResultsContentFragment resultsFragment = new ResultsContentFragment();
            Bundle args = new Bundle();
            args.putInt("forced", ForceLoad.DONT_FORCE);
            resultsFragment.setArguments(args);
            // A single page with an empty title and no type argument.
            adapter.addFragment(resultsFragment, "");
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds the pages in two parallel lists, filled through addFragment before the adapter is set
     * on the pager; a position indexes both lists.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * the fragments that are inside the tabs
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        /**
         * The titles for these tabs (if any)
         */
        private final List<String> mFragmentTitleList = new ArrayList<>();

        /**
         * Needed as parent
         *
         * @param fm Needed as parent
         */
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in setupViewPager rather than creating a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void updateContent(ArrayList<?> items) {
    }

    @Override
    public String getResourceUrl() {
        return resources.getString(R.string.explorer_resource_study_results);
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_results);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without tabs styleTabLayout never ran, so there is nothing to hide or restore.
        if (!hasTabs) return;
        tabLayout.setVisibility(View.GONE);
        // Restore the action bar elevation that styleTabLayout removed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(defaultElevation);
            }
        }
    }
}
