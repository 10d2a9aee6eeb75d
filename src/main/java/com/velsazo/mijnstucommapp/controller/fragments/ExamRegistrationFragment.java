/*
 * Hosts the exam registration pages in a ViewPager with a TabLayout and serves as the view for a
 * presenter. The pager adapter is built once in onCreate from the exam_registration_pages string
 * array. The tabs start hidden, and onViewCreated tells the presenter whether there is more than
 * one page. Selecting a page by swipe or tab goes to the presenter, and updatePage hard-reloads
 * the page at a given position. On Lollipop and later the app bar's outline is removed while this
 * view exists and put back in onDestroyView.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.ExamRegistrationPagerAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.presenters.examregistration.ExamRegistrationContract;
import com.velsazo.mijnstucommapp.presenters.examregistration.ExamRegistrationPresenter;

import java.util.ArrayList;

/**
 * Fragment of Exam Registration view compatible with mvp structure (Model-View-Presenter).
 */
public class ExamRegistrationFragment
        extends DefaultFragment
        implements ExamRegistrationContract.View, TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener
{

    private ExamRegistrationPagerAdapter pagerAdapter;
    private ExamRegistrationContract.Presenter presenter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewOutlineProvider outlineProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerAdapter = new ExamRegistrationPagerAdapter(getChildFragmentManager(), getContext(),
                        getResources().getStringArray(R.array.exam_registration_pages));
        presenter = new ExamRegistrationPresenter(this);
        setHasOptionsMenu(true);
        // The instance is retained across configuration changes, so pagerAdapter and presenter
        // survive while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_registration, container, false);

        tabLayout = view.findViewById(R.id.tl_exam_enrollment_tabs);
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setBackgroundColor(SCFConfigHandler.getInstance().getToolbarColor());
        // Stays hidden until setTabsVisible is called with true.
        tabLayout.setVisibility(View.GONE);

        viewPager = view.findViewById(R.id.vp_exam_registration);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For example, three pages pass true and the tabs can show. One page passes false and the
        // tabs stay hidden.
        presenter.setTabsVisible(pagerAdapter.getCount() > 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_exam_registration));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The old outline is saved so onDestroyView can restore it. A null provider removes
            // the app bar's outline while this fragment is shown.
            outlineProvider = getActivity().findViewById(R.id.appbar).getOutlineProvider();
            getActivity().findViewById(R.id.appbar).setOutlineProvider(null);
        }
    }

    @Override
    public void updateContent(ArrayList<?> content) { }

    @Override
    public void forceUpdateContent(int requestMode) { }

    @Override
    public String getResourceUrl() {
        return "";
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab tap moves the pager, and the page change then reaches onPageSelected.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void setTabsVisible(boolean visible) {
        tabLayout.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updatePage(int position) {
        // Hard-reloads the page object the adapter returns for this position.
        pagerAdapter.getItem(position).forceUpdateContent(ForceLoad.HARD_FORCE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removed in onDestroy rather than onDestroyView. Each rebuilt view adds its listener
        // again in onCreateView.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_exam_registration);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Puts back the outline provider saved in onActivityCreated.
            activity.findViewById(R.id.appbar).setOutlineProvider(outlineProvider);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // The selection goes to the presenter instead of reloading the page directly here.
        presenter.updatePage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }
}
