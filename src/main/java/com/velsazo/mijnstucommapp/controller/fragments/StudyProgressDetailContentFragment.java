/*
 * Shows a list of study programs in a tabbed ViewPager, with tabs shown only when the pager
 * adapter reports more than one page. The programs and the progress record arrive as serializable
 * fragment arguments. onCreate reads them and builds an empty adapter, onViewCreated fills it from
 * the arguments, and the soft-forced load started in onActivityCreated can replace that content
 * through updateContent. The loader sends the progress record's specialization as a header, and
 * the resource URL is built from its exam program. While the view exists on Lollipop and later,
 * the app bar's outline provider is removed, then put back in onDestroyView.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ProgressBar;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.studyprogress.SCFStudyProgram;
import com.velsazo.framework.studyprogress.SCFStudyProgress;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.StudyProgressDetailPagerAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the details of one studyprogress.
 */

public class StudyProgressDetailContentFragment extends DefaultDetailFragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private final static String KEY_STUDY_PROGRAM = "study_program";
    private final static String KEY_STUDY_PROGRESS = "study_progress";
    private StudyProgressDetailPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private ArrayList<SCFStudyProgram> studyPrograms;
    private SCFStudyProgress studyProgress;
    /**
     * Holds the app bar's provider saved in onActivityCreated so onDestroyView can restore it; it
     * stays null below Lollipop.
     */
    private ViewOutlineProvider outlineProvider;

    /**
     * Both values go in with putSerializable, so SCFStudyProgress is passed here as Serializable,
     * while StudyProgressDetailFragment passes the same type as Parcelable.
     */
    public static StudyProgressDetailContentFragment newInstance(ArrayList<SCFStudyProgram> study_program, SCFStudyProgress study_progress) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_STUDY_PROGRAM, study_program);
        args.putSerializable(KEY_STUDY_PROGRESS, study_progress);
        StudyProgressDetailContentFragment fragment = new StudyProgressDetailContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast yields null when a null list was passed, and onViewCreated then skips
        // the first refresh.
        studyPrograms = (ArrayList<SCFStudyProgram>) getArguments().getSerializable(KEY_STUDY_PROGRAM);
        studyProgress = (SCFStudyProgress) getArguments().getSerializable(KEY_STUDY_PROGRESS);
        // The adapter starts empty and is made once per fragment instance, so it keeps its pages
        // when only the view is recreated.
        pagerAdapter = new StudyProgressDetailPagerAdapter(getChildFragmentManager(), new ArrayList<SCFStudyProgram>());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_study_progress_detail_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_study_progress_courses);
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setBackgroundColor(SCFConfigHandler.getInstance().getToolbarColor());
        // Tabs start hidden, and refreshData shows them once there are two or more pages; nothing
        // here hides them again.
        tabLayout.setVisibility(View.GONE);

        viewPager = (ViewPager) view.findViewById(R.id.vp_study_progress_detail);
        viewPager.addOnPageChangeListener(this);

        // The pages come from the arguments before the adapter is attached, so the pager opens
        // with them instead of waiting for the load.
        if (studyPrograms != null) {
            refreshData(studyPrograms);
        }

        viewPager.setAdapter(pagerAdapter);
        // Builds one tab per adapter page, so tab positions match pager positions in
        // onTabSelected.
        tabLayout.setupWithViewPager(viewPager);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_spinner);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Disable the toolbar overlay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = getActivity().findViewById(R.id.appbar).getOutlineProvider();
            getActivity().findViewById(R.id.appbar).setOutlineProvider(null);
        }
        // Starts the load whose result comes back through updateContent.
        forceUpdateContent(ForceLoad.SOFT_FORCE);
    }

    /**
     * Switch the viewpager current item when tab is selected
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void updateContent(ArrayList<?> data) {
        // Only a non-empty list whose first element is an SCFStudyProgram is used, and the other
        // elements are not checked; an empty result keeps the pages taken from the arguments.
        if (data.size() > 0 && data.get(0) instanceof SCFStudyProgram) {
            refreshData((ArrayList<SCFStudyProgram>) data);
        }
        // Hidden whether or not the data was used; progressBar is assigned in onViewCreated, so
        // results must arrive after that.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy follows onDestroyView, so viewPager still refers to the last view here.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Refresh the data of the viewpager, show the tablayout when there's more than one tab.
     */
    private void refreshData(ArrayList<SCFStudyProgram> studyPrograms) {
        // The tab decision reads the adapter's count after the refresh: two programs give a count
        // of 2 and show the tabs, while one program leaves them hidden.
        pagerAdapter.refreshData(studyPrograms);
        if (pagerAdapter.getCount() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Return the loader for the fragment
     */
    @Override
    public Loader<ArrayList<?>> onCreateLoader(int loaderId, Bundle args) {
        // Marks the refresh as running before the loader exists.
        setRefreshing(true);
        // Bundle.getInt returns 0 when "forced" is absent.
        VelsaZoDataLoader dataLoader = new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"));
        HashMap<String, String> headers = new HashMap<>();
        if (studyProgress != null) {
            // Concatenating with "" turns the value into text whatever its type; without a
            // progress record the header map is sent empty.
            headers.put("specialization", "" + studyProgress.getSpecialization());
        }
        dataLoader.setHeaders(headers);
        return dataLoader;
    }

    @Override
    public String getResourceUrl() {
        // Fills the format string's placeholder with the exam program; unlike onCreateLoader, this
        // needs studyProgress to be non-null.
        return String.format(resources.getString(R.string.explorer_resource_study_progress_specific), studyProgress.getExamenProgram());
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_study_progress);
    }

    /**
     * Restores the toolbar overlay
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Restores the provider saved in onActivityCreated; uses the inherited activity field
            // rather than getActivity().
            activity.findViewById(R.id.appbar).setOutlineProvider(outlineProvider);
        }
    }
}
