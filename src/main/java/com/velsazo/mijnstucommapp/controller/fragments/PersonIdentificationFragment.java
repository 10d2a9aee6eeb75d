/*
 * Shows person identification as pages in a ViewPager, with the pages and their titles coming from
 * the presenter's parsing of the "module_person_identification" config module. Tabs appear only
 * when there is more than one page. In that case the app bar shadow is removed while the view
 * exists and restored in onDestroyView. No resource URL or content handling is supplied here;
 * loading goes through the inherited forceUpdateContent.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.PersonIdentificationPagerAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.controller.presenters.studentcard.PersonIdentificationContract;
import com.velsazo.mijnstucommapp.controller.presenters.studentcard.PersonIdentificationPresenter;

import java.util.ArrayList;

public class PersonIdentificationFragment extends DefaultFragment implements PersonIdentificationContract.View {

  private PersonIdentificationContract.Presenter presenter;
  private String[] studentCardPages;
  private String[] studentCardPageTitles;
  private ViewOutlineProvider mOutlineProvider;
  private Holder mHolder;
  private PersonIdentificationPagerAdapter mAdapter;

  public static PersonIdentificationFragment newInstance() {
    return new PersonIdentificationFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The presenter must exist first because parsing pages and titles goes through it. Because
    // setRetainInstance keeps the instance across configuration changes, this parsing is not
    // repeated on rotation.
    presenter = new PersonIdentificationPresenter(this);
    studentCardPages = presenter.parseStudentCardPagesFromModule(SCFConfigHandler.getInstance().getModule("module_person_identification"));
    studentCardPageTitles = presenter.getPageTitles(getContext(), studentCardPages);

    // autoRefreshInMinutes and resources are inherited; the interval comes from an integer
    // resource.
    autoRefreshInMinutes = resources.getInteger(R.integer.api_auto_refresh_interval_in_minutes_student_card);

    setHasOptionsMenu(true);
    setRetainInstance(true);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_person_identification, container, false);

    mHolder = new Holder(view);
    // The child fragment manager makes this fragment the owner of the page fragments.
    mAdapter = new PersonIdentificationPagerAdapter(getChildFragmentManager(),
      studentCardPages, studentCardPageTitles);

    mHolder.tabLayout.setBackgroundColor(SCFConfigHandler.getInstance().getToolbarColor());

    // Hidden by default, since a single page has nothing to switch between.
    mHolder.tabLayout.setVisibility(View.GONE);
    if (mAdapter.getCount() > 1){
      mHolder.tabLayout.setVisibility(View.VISIBLE);
    }

    mHolder.viewPager.setAdapter(mAdapter);

    // Must come after setAdapter so the tabs are built from the adapter's pages and titles.
    mHolder.tabLayout.setupWithViewPager(mHolder.viewPager);

    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    forceUpdateContent(ForceLoad.SOFT_FORCE);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ActionBar actionBar = activity.getSupportActionBar();

    if (actionBar != null) {
      Drawable hamburgerIcon;
      hamburgerIcon = ContextCompat.getDrawable(activity, R.drawable.ic_menu);

      SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
      // mutate() gives the wrapped icon its own state, so tinting it does not change other uses of
      // the same drawable resource.
      Drawable icon = DrawableCompat.wrap(hamburgerIcon).mutate();
      DrawableCompat.setTint(icon, configHandler.getToolbarTextColor());
      actionBar.setHomeAsUpIndicator(icon);
    }

      // Remove the app bar shadow when there are multiple pages
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && studentCardPages.length > 1) {
        // The previous outline provider is saved so onDestroyView can restore it.
        mOutlineProvider = getActivity().findViewById(R.id.appbar).getOutlineProvider();
        getActivity().findViewById(R.id.appbar).setOutlineProvider(null);
      }

    activity.setActionBarTitle(getResources().getString(R.string.fragment_title_student_card));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

      // Same test as the removal, so the saved provider is restored exactly when it was taken
      // away.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && studentCardPages.length > 1) {
      activity.findViewById(R.id.appbar).setOutlineProvider(mOutlineProvider);
    }
  }

  @Override protected String nameInMenu() {
    return getString(R.string.config_menu_person_identification);
  }

  @Override
  public String getResourceUrl() {
    // An empty resource URL.
    return "";
  }

  @Override public void updateContent(ArrayList<?> content) {
  }

  private class Holder {
    TabLayout tabLayout;
    ViewPager viewPager;

    private Holder(View view) {
      tabLayout = view.findViewById(R.id.tl_person_identification);
      viewPager = view.findViewById(R.id.vp_person_identification);
    }
  }
}
