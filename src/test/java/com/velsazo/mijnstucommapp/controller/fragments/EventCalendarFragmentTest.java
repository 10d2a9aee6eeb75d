/*
 * Checks the event calendar module: the all and my events tabs, category filtering, an offline
 * pull and sharing. It also covers registering for an event, adding it to the device calendar and
 * deregistering with a reason. Calendars stands in for the device calendar provider: a query
 * always yields one calendar, and inserts and deletes are recorded in a static list the tests
 * read. Registration state is read straight from the test server's data for the first person. The
 * list helper switches the pager tab before returning a tab's list.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.EventCalendarDetailActivity;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventCalendarFragmentTest {

    /** The device's calendar in tests: one calendar, and the events put into it. */
    public static class Calendars extends ContentProvider {
        /**
         * Static and shared by every instance; the registration test clears it before use.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri and selection; the single row fills exactly two projected columns, as
            // addRow rejects a row of another width.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7, "Personal"});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            // The new id is the list size after adding, so the first insert gets id 1 and the
            // second id 2.
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Id n maps back to index n - 1; the slot is set to null rather than removed so later
            // ids still match their slots.
            events.set((int) ContentUris.parseId(uri) - 1, null);
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void browseAllAndMyEventsAndShareOne() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_event_calendar);
        RecyclerView all = list(main, 0);
        // Five events in all, one of which the student is registered for.
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 5);
        RecyclerView mine = list(main, 1);
        TestSupport.waitFor(() -> mine.getAdapter().getItemCount() == 1);
        assertEquals("Career fair", title(mine, 0));

        TestSupport.tapRow(all, 1);
        EventCalendarDetailActivity detail = TestSupport.launch(shadowOf(main).getNextStartedActivity());
        assertEquals("Sports tournament", ((TextView) shownPage(detail).getView().findViewById(R.id.event_title)).getText().toString());
        shadowOf(detail).clickMenuItem(R.id.action_share);
        // The share action starts a chooser, and the actual share intent sits inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Sports tournament"));
    }

    @Test
    public void filterByCategory() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_event_calendar);
        RecyclerView all = list(main, 0);
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 5);
        shadowOf(main).clickMenuItem(R.id.action_filter_event_calendar);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        filter.getListView().setItemChecked(1, true);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 1);
        assertEquals("Sports tournament", title(all, 0));
        // Opened again, the list shows all events first, not the filtered ones
        RecyclerView again = list(TestSupport.openFromDrawer(R.string.menu_event_calendar), 0);
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() == 5);
    }

    @Test
    public void offlineAPullOnMyEventsShowsOnlyMine() throws Exception {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_event_calendar);
        RecyclerView all = list(main, 0);
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 5);
        RecyclerView mine = list(main, 1);
        TestSupport.waitFor(() -> mine.getAdapter().getItemCount() == 1);
        // A null active network makes the app see the device as offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(mine.getParent())).onRefresh();
        TestSupport.waitFor(() -> true);
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals("Career fair", title(mine, 0));
    }

    @Test
    public void registerAddToDeviceCalendarAndDeregisterWithAReason() {
        Calendars.events.clear();
        // Registers Calendars under the calendar authority, and the permissions let the app write
        // to it without a prompt.
        Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_event_calendar);
        RecyclerView all = list(main, 0);
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 5);
        TestSupport.tapRow(all, 2);
        EventCalendarDetailActivity detail = TestSupport.launch(shadowOf(main).getNextStartedActivity());
        View page = shownPage(detail).getView();
        assertEquals("Open day", ((TextView) page.findViewById(R.id.event_title)).getText().toString());

        page.findViewById(R.id.btn_register_to_event).performClick();
        // Row 2, "Open day", is event id 1 in the server data.
        TestSupport.waitFor(() -> registered(1));
        // The snackbar action after registering offers adding to the calendar; the confirm dialog
        // that follows must be accepted.
        detail.findViewById(android.support.design.R.id.snackbar_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> Calendars.events.size() == 1);
        assertEquals("Open day", Calendars.events.get(0).getAsString("title"));
        // 7 is the calendar id that Calendars.query returns, so the app used the calendar it
        // found.
        assertEquals(7, (int) Calendars.events.get(0).getAsInteger("calendar_id"));

        page.findViewById(R.id.btn_deregister_to_event).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) reason.findViewById(android.R.id.custom)).getChildAt(0)).setText("I am ill");
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !registered(1));
        assertTrue(student().get("cancellation_notes").toString().contains("I am ill"));
        // Deregistering deletes id 1, which nulls slot 0 while the list size stays 1.
        TestSupport.waitFor(() -> Calendars.events.get(0) == null);

        // The menu adds it to the device calendar whether registered or not
        assertTrue(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add_to_calendar, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Size 2: a new insert is made even though the earlier slot is null.
        TestSupport.waitFor(() -> Calendars.events.size() == 2);
    }

    private static JsonObject student() {
        // The signed-in student is the first entry in the server's people array.
        return TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject();
    }

    private static boolean registered(int event) {
        // Registration is the event id being present in the student's registered_events array.
        return student().getAsJsonArray("registered_events").contains(new JsonPrimitive(event));
    }

    private static RecyclerView list(MainActivity main, int tab) {
        EventCalendarFragment calendar = (EventCalendarFragment) main.getSupportFragmentManager().findFragmentByTag("EventCalendar");
        ((ViewPager) calendar.getView().findViewById(R.id.view_pager)).setCurrentItem(tab);
        // Returns the recycler view on whichever page is shown after switching tabs.
        return TestSupport.shownPage(calendar.getChildFragmentManager()).getView().findViewById(R.id.event_calendar_recycler_view);
    }

    private static String title(RecyclerView list, int position) {
        // Event rows reuse the news_title view id for their title.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.news_title)).getText().toString();
    }

    private static Fragment shownPage(EventCalendarDetailActivity detail) {
        // The detail activity's first fragment holds a pager; the shown page is the event being
        // viewed.
        return TestSupport.shownPage(detail.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager());
    }
}
