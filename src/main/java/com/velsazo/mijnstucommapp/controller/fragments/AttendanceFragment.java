/*
 * Shows attendance data: a pager built from the overall total, a footer with attended and provided
 * hours, and an optional per-course list. onCreate builds the retained lists and the pager
 * adapter. onViewCreated binds the views through Holder, attaches both adapters and requests data
 * with forceUpdateContent. The loaded result arrives in updateContent, which refills the lists and
 * switches between the content and a placeholder. updateContent relies on mHolder and the course
 * adapter, which exist only after onViewCreated has run.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.attendance.SCFAttendance;
import com.velsazo.framework.attendance.SCFAttendanceInfo;
import com.velsazo.framework.attendance.SCFAttendanceItem;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.adapters.AttendanceAdapter;
import com.velsazo.mijnstucommapp.controller.adapters.AttendanceItemAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.views.HeadingTextView;
import com.velsazo.mijnstucommapp.views.MainTextView;

import java.util.ArrayList;

public class AttendanceFragment extends DefaultFragment implements
    SwipeRefreshLayout.OnRefreshListener,
    ViewPager.OnPageChangeListener
{

  /**
   * Handed to the course list adapter in onViewCreated; updateContent clears it before calling
   * that adapter's replaceData.
   */
  private ArrayList<SCFAttendanceInfo> mAttendanceCourses;
  /**
   * After each update this holds only the total entry, and the pager adapter was built with this
   * same list object.
   */
  private ArrayList<SCFAttendanceItem> mAttendanceItems;
  private RecyclerView rvAttendanceItems;
  private SCFAttendance mAttendance;
  private AttendanceItemAdapter attendanceItemAdapter;
  /**
   * Recreated on every onViewCreated, so a retained instance works with the current view rather
   * than a destroyed one.
   */
  private Holder mHolder;
  private AttendanceAdapter mAdapter;

  public static AttendanceFragment newInstance()
  {
    return new AttendanceFragment();
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The instance survives configuration changes, so the lists and pager adapter built below are
    // reused when onViewCreated runs again on the new view; the item adapter is rebuilt there.
    setRetainInstance(true);
    setHasOptionsMenu(true);
    // These two lists are only cleared and refilled, never reassigned, so the objects handed to
    // the adapters stay the same.
    mAttendanceItems = new ArrayList<>();
    mAttendanceCourses = new ArrayList<>();
    mAdapter = new AttendanceAdapter(getChildFragmentManager(), mAttendanceItems);

  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_attendance_container, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // loadingSpinner and swipeLayout are inherited fields, assigned here from the new view.
    loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_indicator);
    swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        // 1 forces a reload
        forceUpdateContent(ForceLoad.SOFT_FORCE);
      }
    });

    rvAttendanceItems  = (RecyclerView) view.findViewById(R.id.rv_attendance_items);
    // A fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
    // change.
    rvAttendanceItems.setHasFixedSize(true);

    // Disable nested scrolling
    rvAttendanceItems.setNestedScrollingEnabled(false);

    rvAttendanceItems.setLayoutManager(new LinearLayoutManager(getContext()));

    rvAttendanceItems.setFocusable(false);
    // Views and adapters are wired before the first load at the end of this method, because
    // updateContent writes into mHolder and attendanceItemAdapter.
    mHolder = new Holder(view);
    mHolder.viewPager.setAdapter(mAdapter);
    mHolder.viewPager.addOnPageChangeListener(this);
    attendanceItemAdapter = new AttendanceItemAdapter(getContext(), mAttendanceCourses);
    rvAttendanceItems.setAdapter(attendanceItemAdapter);

    // The first request is not forced; swipe refreshes use SOFT_FORCE instead.
    forceUpdateContent(ForceLoad.DONT_FORCE);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_title_attendance));
  }

  @Override
  public void updateContent(ArrayList<?> data)
  {
    try
    {
      // Only the first element is read. Empty data throws IndexOutOfBoundsException, null data or
      // a null attendance throws NullPointerException, and a wrong type throws ClassCastException;
      // all three end in the catch block, which shows the placeholder.
      this.mAttendance = (SCFAttendance) data.get(0);

      mAttendanceItems.clear();
      // The pager gets a single entry, the total.
      mAttendanceItems.add(this.mAttendance.getTotal());
      mAttendanceCourses.clear();
      attendanceItemAdapter.replaceData(this.mAttendance.getCourses());
      setTotalHours();

      // Check if detail list should be displayed
      boolean enableDetailList = SCFAttributeUtils.getBooleanWithVisibilityCheck(SCFConfigHandler.getInstance().getModule("module_attendance"), "enable_detail_list");

      // The flag comes from the enable_detail_list attribute of the module_attendance config; when
      // it is false the course section is removed from the layout (GONE), not just made invisible.
      mHolder.llAttendanceItems.setVisibility(enableDetailList ? View.VISIBLE : View.GONE);
      // Passes the same list object the adapter was built with, now refilled.
      mAdapter.update(mAttendanceItems);
      mHolder.tvPlaceholder.setVisibility(View.GONE);
      mHolder.llAttendance.setVisibility(View.VISIBLE);
      // Within the course section, a separate placeholder replaces the list when the attendance
      // has no courses.
      mHolder.tvAttendanceItemsPlaceholder.setVisibility(mAttendance.getCourses().isEmpty() ? View.VISIBLE : View.GONE);
    } catch(NullPointerException|ClassCastException|IndexOutOfBoundsException e)
    {
      // On failure only the outer placeholder and the content container change; the lists and
      // adapters keep whatever the partial update had already written.
      mHolder.tvPlaceholder.setVisibility(View.VISIBLE);
      mHolder.llAttendance.setVisibility(View.GONE);
    }
  }

  private void setTotalHours()
  {

    // Both figures come from the total's absolute stats, current as attended and total as
    // provided. A missing total throws here and is caught in updateContent.
    String attendedHours = SCFUtils.numberFormat(mAttendance.getTotal().getAbsoluteStats().getCurrent());
    String providedHours = SCFUtils.numberFormat(mAttendance.getTotal().getAbsoluteStats().getTotal());

    mHolder.tvTotalAttendedHours.setText(attendedHours);
    mHolder.tvTotalProvidedHours.setText(providedHours);
    mHolder.llFooter.setVisibility(View.VISIBLE);
  }


  @Override
  public String getResourceUrl()
  {
    return getString(R.string.explorer_resource_attendance);
  }

  @Override
  protected String nameInMenu()
  {
    return getString(R.string.config_menu_attendance);
  }

  /**
   * Same soft-forced reload as the swipe listener set in onViewCreated.
   */
  @Override
  public void onRefresh()
  {
    forceUpdateContent(ForceLoad.SOFT_FORCE);
  }

  /**
   * These page callbacks come from the listener registered on the pager in onViewCreated; none of
   * them changes any state.
   */
  @Override
  public void onPageScrollStateChanged(int state)
  {

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {

  }

  @Override
  public void onPageSelected(int position)
  {

  }

  /**
   * Looks each view up once per created view, so updateContent can reach them without repeated
   * findViewById calls.
   */
  private class Holder
  {
    ViewPager viewPager;
    HeadingTextView tvTotalAttendedHours;
    HeadingTextView tvTotalProvidedHours;
    MainTextView tvPlaceholder;
    LinearLayout llFooter;
    LinearLayout llAttendance;
    LinearLayout llAttendanceItems;
    TextView tvPreviousAttendance;
    TextView tvAttendanceItemsPlaceholder;

    private Holder(View view)
    {
      viewPager = (ViewPager) view.findViewById(R.id.view_pager);
      tvTotalAttendedHours = (HeadingTextView) view.findViewById(R.id.tv_attended_hours);
      tvTotalProvidedHours = (HeadingTextView) view.findViewById(R.id.tv_provided_hours);
      tvPlaceholder = (MainTextView) view.findViewById(R.id.placeholder_attendance);
      llFooter = (LinearLayout) view.findViewById(R.id.ll_footer);
      llAttendance = (LinearLayout) view.findViewById(R.id.ll_attendance);
      llAttendanceItems = (LinearLayout) view.findViewById(R.id.ll_attendance_items);
      tvPreviousAttendance = (TextView) view.findViewById(R.id.tv_attendance_previous_absence);
      tvAttendanceItemsPlaceholder = (TextView) view.findViewById(R.id.tv_attendance_items_placeholder);
    }
  }
}
