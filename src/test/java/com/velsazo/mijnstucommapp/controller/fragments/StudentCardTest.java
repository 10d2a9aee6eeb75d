/*
 * Robolectric tests for the person-identification screen: its student-card tab, the
 * contact-details tab with its editor, and the internship tab. Expected values come from the
 * student_card of the person whose username is student in the JSON of TestSupport.server(), found
 * by card(). tab() switches the ViewPager and returns that page fragment's view. rows() and
 * details() force a layout so the RecyclerView rows can be read. Two tests change the server data
 * and put it back in a finally block, so later tests see the original card.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.EditStudentCardInfoActivity;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentCardTest {

    private static JsonObject card() {
        // Reads the server's current data on each call, so a value read after an edit reflects the
        // edit.
        return card(TestSupport.server().getData());
    }

    private static JsonObject card(JsonObject data) {
        // Takes the data as a parameter so it also works inside server().change callbacks. The
        // returned object is part of that data, so removing or adding its members changes the data
        // itself. No match fails the test with an AssertionError rather than returning null.
        for (JsonElement person : data.getAsJsonArray("people")) {
            if (person.getAsJsonObject().get("username").getAsString().equals("student")) {
                return person.getAsJsonObject().getAsJsonObject("student_card");
            }
        }
        throw new AssertionError("no student");
    }

    /** Opens the student card from the drawer on the given tab, and returns the tab's view. */
    private static View tab(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.vp_person_identification);
        pager.setCurrentItem(index);
        // The condition always holds. The call only gives waitFor its chance to run between the
        // page change and reading the fragment's view.
        TestSupport.waitFor(() -> true);
        // The page fragment is obtained from the adapter's instantiateItem for the same index, and
        // its view holds the tab's widgets.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    /** Lays the list out whole and returns its rows' views. */
    private static List<View> rows(View parent, int listId) {
        RecyclerView list = parent.findViewById(listId);
        // The list is measured and laid out in a 1000 by 5000 frame so its rows become children;
        // only rows fitting in that frame are returned.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> details(View parent, int listId) {
        // Collects the detail text of each laid-out row in order, for comparing with
        // contactDetails() or an expected list.
        List<String> details = new ArrayList<>();
        for (View row : rows(parent, listId)) {
            details.add(((TextView) row.findViewById(R.id.detail_list_row_detail)).getText().toString());
        }
        return details;
    }

    private static List<String> contactDetails() {
        JsonObject card = card();
        List<String> details = new ArrayList<>();
        // Fixes the order telephone, email, address, postal code, city, which is the order the
        // info tab must show. Index 1 is therefore the email and index 4 the city in the edit
        // test.
        for (String key : new String[]{"telephone_number", "email_address", "address", "postal_code", "city"}) {
            details.add(card.get(key).getAsString());
        }
        return details;
    }

    @Test
    public void theCardShowsTheStudentWithPhotoAndTheBarcodeOfTheirNumber() throws Exception {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_person_identification);
        View cardTab = tab(main, 0);
        // The number being filled in marks the card as loaded, so the other fields are checked
        // only after it.
        TestSupport.waitFor(() -> ((TextView) cardTab.findViewById(R.id.student_card_number)).length() > 0);
        JsonObject card = card();
        assertEquals(card.get("studentnumber").getAsString(), ((TextView) cardTab.findViewById(R.id.student_card_number)).getText().toString());
        assertEquals("Sanne de Vries", ((TextView) cardTab.findViewById(R.id.student_card_name)).getText().toString());
        assertNotNull(((ImageView) cardTab.findViewById(R.id.image_avatar)).getDrawable());

        // The programme list sits in a nested ViewPager inside the card tab, and its first page
        // holds rv_study_programmes.
        View programme = ((Fragment) ((ViewPager) cardTab.findViewById(R.id.view_pager)).getAdapter()
                .instantiateItem(cardTab.findViewById(R.id.view_pager), 0)).getView();
        Bitmap barcode = null;
        // The bitmap is kept from the last row that has an iv_barcode image.
        for (View row : rows(programme, R.id.rv_study_programmes)) {
            if (row.findViewById(R.id.iv_barcode) != null) {
                barcode = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
            }
        }
        // The pixels are copied into an int array, then handed to ZXing as an RGB luminance
        // source, binarized and decoded with all formats tried. The test thus checks the barcode's
        // content against barcode.value on the card, not its looks.
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)));
        assertEquals(card.getAsJsonObject("barcode").get("value").getAsString(), new MultiFormatReader().decode(image).getText());
    }

    @Test
    public void aCardWithoutStudyProgrammesShowsTheStudent() {
        // The programmes element is saved before removal so the finally block can add the same
        // element back even when the assertion fails.
        JsonElement programmes = card().get("study_programme");
        TestSupport.server().change(data -> card(data).remove("study_programme"));
        try {
            MainActivity main = TestSupport.openFromDrawer(R.string.menu_person_identification);
            View cardTab = tab(main, 0);
            TestSupport.waitFor(() -> ((TextView) cardTab.findViewById(R.id.student_card_number)).length() > 0);
            assertEquals("Sanne de Vries", ((TextView) cardTab.findViewById(R.id.student_card_name)).getText().toString());
        } finally {
            TestSupport.server().change(data -> card(data).add("study_programme", programmes));
        }
    }

    @Test
    public void theContactDetailsAreTheServersAndAnEditShowsAfterSaving() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_person_identification);
        View infoTab = tab(main, 1);
        // Read before any edit, this list serves as the expected tab content and as the source of
        // the original email and city restored in finally.
        List<String> before = contactDetails();
        TestSupport.waitFor(() -> details(infoTab, R.id.rv_student_card_info).equals(before));

        // The edit item starts EditStudentCardInfoActivity by intent. That intent is launched by
        // hand and later handed back to receiveResult, so main treats the result as answering that
        // request.
        shadowOf(main).clickMenuItem(R.id.action_edit_info);
        Intent edit = TestSupport.waitForStartedActivity();
        EditStudentCardInfoActivity editor = TestSupport.launch(edit);
        // The editor must open prefilled with the current email, index 1 in contactDetails order.
        assertEquals(before.get(1), ((EditText) editor.findViewById(R.id.et_student_card_email)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_student_card_email)).setText("sanne@example.org");
        ((EditText) editor.findViewById(R.id.et_student_card_city)).setText("Tilburg");
        shadowOf(editor).clickMenuItem(R.id.action_done);
        // Waiting until the editor is finishing lets the save run before the server's email is
        // checked.
        TestSupport.waitFor(editor::isFinishing);
        try {
            assertEquals("sanne@example.org", card().get("email_address").getAsString());
            // Passing the editor's result code back to main must make the info tab match the
            // server's updated contact details; index 4 is then the new city.
            shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), null);
            TestSupport.waitFor(() -> details(infoTab, R.id.rv_student_card_info).equals(contactDetails()));
            assertEquals("Tilburg", details(infoTab, R.id.rv_student_card_info).get(4));
        } finally {
            // The original email and city are put back with a PUT to the contact-details resource.
            // Awaiting the Recorder makes sure the restore has finished before the next test.
            JsonObject original = new JsonObject();
            original.addProperty("email_address", before.get(1));
            original.addProperty("city", before.get(4));
            TestSupport.Recorder restored = new TestSupport.Recorder();
            SCFExplorerApi.getInstance().putRequest(main.getString(R.string.explorer_resource_student_card_contact_details),
                    RequestBody.create(SCFApi.JSON, original.toString()), restored);
            restored.await();
        }
    }

    @Test
    public void theInternshipTabShowsTheInternship() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_person_identification);
        View internshipTab = tab(main, 2);
        // Only the first internship of the card is checked, in company, phone, email, residence
        // order.
        JsonObject internship = card().getAsJsonArray("internship").get(0).getAsJsonObject();
        List<String> expected = List.of(internship.get("company").getAsString(), internship.get("phone_number").getAsString(),
                internship.get("email").getAsString(), internship.get("residence").getAsString());
        TestSupport.waitFor(() -> details(internshipTab, R.id.rv_student_card_internship).equals(expected));
    }
}
