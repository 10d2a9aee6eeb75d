/*
 * Robolectric tests for the study-progress screen, which shows one ViewPager page per exam
 * programme and opens a course list from each page. Expected values come from the study_progress
 * items of the person named student in the server data, looked up by exam_program code. page()
 * waits for both pages before switching, and courses() forces a layout to read the detail list's
 * course names. The first test reads Terra content, then checks one page's numbers, pie slices and
 * disclaimer. The second opens the detail from each page and switches terms through the dropdown
 * popup.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyProgressTest {

    /** The stand-in's programme with that exam programme code. */
    private static JsonObject programme(String code) {
        for (JsonElement person : TestSupport.server().getData().getAsJsonArray("people")) {
            if (person.getAsJsonObject().get("username").getAsString().equals("student")) {
                for (JsonElement item : person.getAsJsonObject().getAsJsonArray("study_progress")) {
                    if (item.getAsJsonObject().get("exam_program").getAsString().equals(code)) {
                        return item.getAsJsonObject();
                    }
                }
            }
        }
        // An unknown code fails the test with that code as the message.
        throw new AssertionError(code);
    }

    private static View page(MainActivity main, int index) {
        // Waits until the pager exists and its adapter has exactly two pages before moving to the
        // requested one.
        TestSupport.waitFor(() -> main.findViewById(R.id.view_pager) != null
                && ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount() == 2);
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        TestSupport.waitFor(() -> true);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    private static List<String> courses(MainActivity main) {
        // Lays the list out in a 1000 by 5000 frame so its rows become children, then reads each
        // row's programme text. Before any row exists it returns an empty list, which the waits
        // rely on.
        RecyclerView list = main.findViewById(R.id.rv_study_program);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_study_progress_detail_programme)).getText().toString());
        }
        return names;
    }

    @Test
    public void aPagePerProgrammeChartsItsPointsAgainstTheMinimumWithTheDisclaimer() {
        // The privacy statement, other Terra content, was read just before (as Settings does).
        HashMap<String, String> privacy = new HashMap<>();
        // Category 1 content is requested through SCFTerraApi with the Terra content resource and
        // the value 2. The Recorder is awaited so that request has finished before the screen is
        // opened.
        privacy.put("category", "1");
        TestSupport.Recorder read = new TestSupport.Recorder();
        SCFTerraApi.getInstance().getRequest(R.string.terra_resource_content, 2, privacy, read);
        read.await();
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_study_progress);
        View page = page(main, 0);
        JsonObject ict = programme("P-ICT");
        assertEquals(View.VISIBLE, main.findViewById(R.id.indicator).getVisibility());
        assertEquals("P-ICT", ((TextView) page.findViewById(R.id.tv_study_progress_programme)).getText().toString());
        assertEquals(ict.get("average_result").getAsString(), ((TextView) page.findViewById(R.id.tv_study_progress_average)).getText().toString());
        assertEquals("33.3%", ((TextView) page.findViewById(R.id.tv_study_progress_percentage)).getText().toString());

        // The slices of the chart's first data set are collected in order. They must be the points
        // reached, then the points still missing to the minimum.
        List<Float> slices = new ArrayList<>();
        for (PieEntry entry : ((PieChart) page.findViewById(R.id.pc_study_progress)).getData().getDataSets().get(0).getEntries()) {
            slices.add(entry.getValue());
        }
        float points = ict.get("points").getAsFloat();
        assertEquals(List.of(points, ict.get("minimum_points").getAsFloat() - points), slices);

        // The disclaimer is filled in after its own load, so it is awaited. The expected text is
        // the English description of the third content item in the server data.
        TestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.tv_study_progress_disclaimer)).length() > 0);
        JsonElement disclaimer = TestSupport.server().getData().getAsJsonArray("content").get(2).getAsJsonObject().get("description");
        assertEquals(disclaimer.getAsJsonObject().get("en").getAsString(), ((TextView) page.findViewById(R.id.tv_study_progress_disclaimer)).getText().toString());
    }

    @Test
    public void theDetailListsTheCoursesOfEachPartOfTheProgrammeAndSpecialization() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_study_progress);
        // The detail is opened from page 1 first and waited for until it lists at least one
        // course.
        page(main, 1).findViewById(R.id.btn_study_progress_open_detail).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.rv_study_program) != null && !courses(main).isEmpty());
        // The bachelor is followed in the Software Engineering specialization.
        assertEquals(List.of("Mathematics 1", "Programming 1", "Software Design"), courses(main));
        // Going back returns to the pager so the detail of page 0 can be opened next.
        main.onBackPressed();

        page(main, 0).findViewById(R.id.btn_study_progress_open_detail).performClick();
        // Page 0's detail starts on Term 1 with four courses.
        TestSupport.waitFor(() -> main.findViewById(R.id.rv_study_program) != null && courses(main).size() == 4);
        assertEquals("Term 1", ((TextView) main.findViewById(R.id.tv_selected_item)).getText().toString());
        main.findViewById(R.id.dd_select_studyprogramme).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content is either the ListView itself or a layout holding one under
        // android.R.id.list, and both are handled.
        ListView terms = popup.getContentView() instanceof ListView ? (ListView) popup.getContentView() : popup.getContentView().findViewById(android.R.id.list);
        // Clicking the view built for position 1 selects the second term, after which only
        // Databases 1 must be listed.
        terms.getAdapter().getView(1, null, terms).performClick();
        TestSupport.waitFor(() -> courses(main).size() == 1);
        assertEquals(List.of("Databases 1"), courses(main));
        assertEquals("Term 2", ((TextView) main.findViewById(R.id.tv_selected_item)).getText().toString());
    }
}
