package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Test
    public void feedLoads() {
        TestSupport.signInAsStudent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        NavigationView nav = activity.findViewById(R.id.navigation);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.string.menu_news));
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("News") != null);
        NewsFragment news = (NewsFragment) activity.getSupportFragmentManager().findFragmentByTag("News");
        RecyclerView list = news.getView().findViewById(R.id.news_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        System.out.println("children " + list.getChildCount() + " h " + list.getHeight());
        list.scrollBy(0, 5000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 10);
        assertEquals(13, list.getAdapter().getItemCount());
        list.scrollToPosition(11);
        TestSupport.waitFor(() -> true);
        View row = list.findViewHolderForAdapterPosition(11).itemView;
        tap(list, row);
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("newsDetailFragment") != null);
        NewsDetailContainerFragment detail = (NewsDetailContainerFragment) activity.getSupportFragmentManager().findFragmentByTag("newsDetailFragment");
        ViewPager pager = detail.getView().findViewById(R.id.pager);
        assertEquals(11, pager.getCurrentItem());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println(share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
