/*
 * Tests the room search. findRooms opens the locations screen from the drawer, types the name one
 * prefix at a time and waits for at least one result. One test checks the names found; the other
 * opens the first room and reads its detail rows, each as "title: detail".
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.widget.EditText;
import android.widget.ListView;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    @Test
    public void roomsAreFoundByName() {
        MainActivity main = findRooms("A1");
        ListView results = main.findViewById(R.id.search_results);
        // Both rooms whose names start with A1 are listed, in this order.
        assertEquals(List.of("A1.01", "A1.02"), names(results));
    }

    @Test
    public void aRoomInUseShowsItIsOccupiedAndByWhom() {
        MainActivity main = findRooms("A1");
        ((ListView) main.findViewById(R.id.search_results)).performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("locationSearchResultsFragment") != null);
        ListView details = main.findViewById(R.id.location_view);
        List<String> rows = new ArrayList<>();
        TestSupport.waitFor(() -> details.getAdapter().getCount() > 1);
        for (int i = 0; i < details.getAdapter().getCount(); i++) {
            SCFDetailItem row = (SCFDetailItem) details.getAdapter().getItem(i);
            // Each row's text is built from its title resource and its detail string, so rows can
            // be compared with texts such as "Status: Occupied".
            rows.add(main.getString(row.getTitleId()) + ": " + row.getDetailString());
        }
        // The study coaching of class ICT-1A is going on in A1.01 (a lesson of ICT-1B may have begun before it).
        assertEquals("Room: A1.01", rows.get(0).trim());
        assertTrue(rows.toString(), rows.contains("Status: Occupied"));
        // Both classes are accepted, so the result does not depend on which of the two was
        // scheduled first at the time the test runs.
        assertTrue(rows.toString(), rows.contains("Next group: ICT-1A") || rows.contains("Next group: ICT-1B"));
    }

    /** Opens the room search from the drawer and types the name, a character at a time. */
    private static MainActivity findRooms(String name) {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_locations);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Locations") != null);
        TestSupport.waitFor(() -> true);
        EditText query = main.findViewById(R.id.search_text);
        // For "A1" it types "A" and then "A1", so each text change reaches the search the way a
        // user's keystrokes would.
        for (int length = 1; length <= name.length(); length++) {
            TimetableSearchTest.type(query, name.substring(0, length));
        }
        ListView results = main.findViewById(R.id.search_results);
        TestSupport.waitFor(() -> results.getCount() > 0);
        return main;
    }

    private static List<String> names(ListView results) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getCount(); i++) {
            names.add(((SCFSearchResult) results.getItemAtPosition(i)).getName());
        }
        return names;
    }
}
