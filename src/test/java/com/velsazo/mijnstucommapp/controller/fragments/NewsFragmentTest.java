/*
 * Tests the news feed in the fragment tagged "News": paging on scroll, articles in a swipeable
 * detail pager, sharing, back navigation, scrolling while offline, and the image preference. The
 * first page holds 10 items and scrolling to the end adds 3 more, for 13. feed() looks the
 * fragment up each time it is called, because leaving the feed and opening it again gives it a new
 * view, and a test that reopens the feed fetches the list again.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.adapters.NewsItemAdapter;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Test
    public void scrollingLoadsTheNextPageAndTheFeedOpensAgainAtTheFirst() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_news);
        RecyclerView feed = feed(main);
        TestSupport.waitFor(() -> feed.getAdapter().getItemCount() == 10);
        // A 10000 pixel scroll reaches the end of the list, which makes the feed load its next
        // page.
        feed.scrollBy(0, 10000);
        TestSupport.waitFor(() -> feed.getAdapter().getItemCount() == 13);

        NavigationView drawer = main.findViewById(R.id.navigation);
        // Leaving for the dashboard and coming back must start the feed again at its first page of
        // 10 items, not keep all 13.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.string.menu_dashboard));
        TestSupport.waitFor(() -> true);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.string.menu_news));
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("News") != null);
        RecyclerView again = feed(main);
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() == 10);
        assertEquals("New study centre opens", ((TextView) again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_news_title)).getText().toString());
    }

    @Test
    public void aTapOpensTheArticleAndShareSendsThePageShown() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_news);
        RecyclerView feed = feed(main);
        TestSupport.waitFor(() -> feed.getAdapter().getItemCount() == 10);
        // Row 1, "Term 2 timetables online", opens the detail fragment tagged
        // "newsDetailFragment".
        TestSupport.tapRow(feed, 1);
        Fragment detail = main.getSupportFragmentManager().findFragmentByTag("newsDetailFragment");
        assertEquals("Term 2 timetables online", title(detail));
        ((ViewPager) detail.getView().findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("Sports tournament", title(detail));

        shadowOf(main).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser whose EXTRA_INTENT holds the share intent. Its text must name
        // the article on screen, not the one that was tapped.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Sports tournament"));
    }

    @Test
    public void backFromAnArticleHoldsEachItemOnceAndTheNextPageFollows() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_news);
        TestSupport.waitFor(() -> feed(main).getAdapter().getItemCount() == 10);
        TestSupport.tapRow(feed(main), 1);
        main.onBackPressed();
        TestSupport.waitFor(() -> true);
        RecyclerView feed = feed(main);
        // After coming back from the article the feed still holds exactly 10 items, so no item was
        // added twice.
        assertEquals(10, feed.getAdapter().getItemCount());
        feed.scrollBy(0, 10000);
        TestSupport.waitFor(() -> feed.getAdapter().getItemCount() == 13);
        NewsItemAdapter items = (NewsItemAdapter) feed.getAdapter();
        // The next page follows the first without a gap: positions 10, 11 and 12 are Newsletter 6,
        // 7 and 8.
        assertEquals(Arrays.asList("Newsletter 6", "Newsletter 7", "Newsletter 8"),
                Arrays.asList(items.getItem(10).getTitle(), items.getItem(11).getTitle(), items.getItem(12).getTitle()));
    }

    @Test
    public void offlineAScrollDoesNotAppendTheFirstPageAgain() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_news);
        RecyclerView feed = feed(main);
        TestSupport.waitFor(() -> feed.getAdapter().getItemCount() == 10);
        // A null active network makes the device offline. The scroll must then leave the count at
        // 10 instead of adding the first page again.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        feed.scrollBy(0, 10000);
        TestSupport.waitFor(() -> true);
        assertEquals(10, feed.getAdapter().getItemCount());
    }

    @Test
    public void rowsShowImagesOnlyWhenAllowed() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_news);
        RecyclerView feed = feed(main);
        TestSupport.waitFor(() -> feed.getAdapter().getItemCount() == 10);
        assertNotNull(feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_news_image));

        // commit() writes the preference before returning, and notifyDataSetChanged rebinds the
        // rows. A rebound row must then have no image view at all, not just a hidden one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(main.getString(R.string.preference_key_news_images), false).commit();
        feed.getAdapter().notifyDataSetChanged();
        TestSupport.waitFor(() -> true);
        assertNull(feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_news_image));
    }

    private static RecyclerView feed(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("News").getView().findViewById(R.id.news_recycler_view);
    }

    private static String title(Fragment detail) {
        return ((TextView) TestSupport.shownPage(detail.getChildFragmentManager()).getView().findViewById(R.id.news_title)).getText().toString();
    }
}
