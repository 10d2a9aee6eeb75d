/*
 * Tests the signed-in main screen: the user info it fetches and stores, the config refresh, the
 * drawer for the user's visibility with its module navigation and back handling, and the
 * dashboard's cards with pull-to-refresh. A student sign-in runs before each test. Most tests
 * start at the splash and wait until a username is stored.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;

import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.fragments.DashboardFragment;
import com.velsazo.mijnstucommapp.controller.fragments.NewsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() {
        // Each test starts with a student signed in, before any activity is built.
        TestSupport.signInAsStudent();
    }

    /** Starts the app at its launcher, as the user does, and waits for the main screen's user info. */
    private MainActivity openFromTheStart() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = TestSupport.launch(TestSupport.waitForStartedActivity());
        // The stored username is empty until the user info has been fetched.
        TestSupport.waitFor(() -> !SCFPreferencesLocalStorage.getInstance().getUsername().isEmpty());
        return main;
    }

    private static List<String> drawerTitles(MainActivity main) {
        // Collects the drawer's item titles in menu order.
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void theUserInfoIsFetchedAndStored() {
        openFromTheStart();

        SCFPreferencesLocalStorage storage = SCFPreferencesLocalStorage.getInstance();
        assertEquals("student", storage.getUsername());
        assertEquals("1234567", storage.getStudentNumber());
        assertEquals(Collections.singletonList("student"), storage.getCurrentVisibility());
    }

    @Test
    public void theConfigIsRefreshedWhileRunning() {
        // The timetable module is absent from the config at start and appears only after the main
        // screen refreshes it.
        assertNull(SCFConfigHandler.getInstance().getModule("module_timetable"));

        Robolectric.buildActivity(MainActivity.class).setup();

        TestSupport.waitFor(() -> SCFConfigHandler.getInstance().getModule("module_timetable") != null);
    }

    @Test
    public void theDrawerListsTheMenuForTheUsersVisibilityAndOpensTheChosenModule() {
        MainActivity main = openFromTheStart();

        List<String> titles = drawerTitles(main);
        assertEquals("Dashboard", titles.get(0));
        assertTrue(titles.contains("Report absence"));
        // With the visibility set to parent, reloadMenu drops "Report absence".
        SCFPreferencesLocalStorage.getInstance().storeCurrentVisibility(new ArrayList<>(Collections.singletonList("parent")));
        main.reloadMenu();
        assertFalse(drawerTitles(main).contains("Report absence"));

        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.string.menu_news, 0);
        // The condition is already true, so this call matters only for whatever work
        // TestSupport.waitFor runs before checking it.
        TestSupport.waitFor(() -> true);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment);
        assertEquals("News", main.getCurrentActiveModuleName());

        // Back from a module returns to the dashboard, and back from the dashboard finishes the
        // activity.
        main.onBackPressed();
        TestSupport.waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theDashboardShowsItsCardsAndReloadsOnPull() throws Exception {
        MainActivity main = openFromTheStart();
        Fragment dashboard = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The dashboard holds five child fragments.
        assertEquals(5, dashboard.getChildFragmentManager().getFragments().size());

        // A pull shows the spinner and calls the layout's listener; the spinner stops when the cards have reloaded.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        // The private listener is read by reflection, because setRefreshing(true) alone does not
        // call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        // The spinner must stop by itself once the cards have reloaded.
        TestSupport.waitFor(() -> !swipe.isRefreshing());
    }
}
