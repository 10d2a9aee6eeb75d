/*
 * Robolectric tests of the settings screen as a signed-in student sees it. They cover the rows the
 * preference list shows, the web, mail and share intents its rows start, the privacy and
 * disclaimer pages, the image download switch, parent access codes and logging out. setUp signs in
 * through TestSupport and opens settings from the main screen's drawer, so `settings` holds the
 * live settings activity that the list and tap helpers act on. Checks wait on TestSupport.waitFor
 * where screens fill in later. The parent and logout tests also compare against the data
 * TestSupport.server() holds and the HTTP status the API answers.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.LoginActivity;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.activities.SettingsActivity;
import com.velsazo.mijnstucommapp.controller.activities.SettingsParentLoginActivity;
import com.velsazo.mijnstucommapp.utils.ApiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity main;
    /**
     * Set by openSettings and replaced whenever a test opens settings again, so rows() and tap()
     * always act on the most recently opened settings activity.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() {
        main = TestSupport.startSignedIn();
        openSettings(main);
    }

    /** Opens settings from the drawer of the main screen. */
    private void openSettings(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.navigation);
        // The drawer's menu item id is the string resource of its title, which is why an R.string
        // value is passed to findItem.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.string.menu_settings));
        Intent started;
        // Started intents for other activities are skipped until the one for SettingsActivity
        // comes up.
        do {
            started = TestSupport.waitForStartedActivity();
        } while (!started.getComponent().getClassName().equals(SettingsActivity.class.getName()));
        settings = TestSupport.launch(started);
    }

    private ListView list() {
        // Reads the preference list inside whatever fragment sits in the container; it is looked
        // up afresh on every call, so it follows fragment changes.
        return settings.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(android.R.id.list);
    }

    /** The titles of the rows, categories included, as the list shows them. */
    private List<String> rows() {
        List<String> titles = new ArrayList<>();
        // The adapter count includes category headers, so positions here match the positions
        // performItemClick expects.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            Object item = list().getAdapter().getItem(i);
            // Rows without a title are left out, but category titles are kept, which is why
            // section names show up in the expected list.
            if (item instanceof Preference && ((Preference) item).getTitle() != null) {
                titles.add(((Preference) item).getTitle().toString());
            }
        }
        return titles;
    }

    /** Taps the row with the given title, and returns the activity that it started, if any. */
    private Intent tap(String title) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            Object item = list().getAdapter().getItem(i);
            // Categories are skipped since they are not tappable rows; String.valueOf turns a
            // missing title into "null" instead of throwing.
            if (item instanceof Preference && !(item instanceof PreferenceCategory)
                    && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                list().performItemClick(null, i, i);
                TestSupport.waitFor(() -> true);
                // Robolectric returns null when the tap started no activity, for rows that change
                // the screen in place.
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        // A title with no matching row fails the test here rather than returning null.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void settingsShowTheConfiguredSectionsTheAccountAndTheFooter() {
        // Timetable and Wearable each appear twice because both a category and a row inside it
        // carry that title.
        assertEquals("[Help, Frequently asked questions, Send feedback, Legal, Privacy statement, Disclaimer, Share, Rate the app, "
                + "Share the app, Timetable, Notifications, Timetable, Subscriptions, Wearable, Wearable, Data use, Download images, "
                + "Parent access, Parents, Account, Log out]", rows().toString());
        assertEquals("1.12.2 (39)", ((TextView) settings.findViewById(R.id.app_version)).getText().toString());
        settings.findViewById(R.id.button_logo_velsazo).performClick();
        // The logo opens the website kept in resources.
        assertEquals(settings.getString(R.string.velsazo_website), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpAndShareRowsOpenTheInstitutionsAddresses() {
        assertEquals("https://www.example.org/support", tap("Frequently asked questions").getDataString());
        Intent mail = tap("Send feedback");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.org", mail.getDataString());
        assertEquals("https://www.example.org/app/android", tap("Rate the app").getDataString());
        // Share the app is wrapped in a chooser, so the real share intent and its text are read
        // from the chooser's EXTRA_INTENT.
        Intent share = tap("Share the app").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.example.org/app/android", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyAndDisclaimerShowTheInstitutionsTexts() {
        tap("Privacy statement");
        TextView privacy = settings.findViewById(R.id.privacy_statement_text);
        // The text loads after the page opens, so the check waits until it is no longer empty.
        TestSupport.waitFor(() -> privacy.getText().length() > 0);
        assertEquals("We use your data only to make the app work.", privacy.getText().toString().trim());
        View list = settings.getFragmentManager().findFragmentById(R.id.container).getView();
        // While the privacy page shows, the settings list is hidden; going back makes it visible
        // again and restores the settings title.
        assertEquals(View.GONE, list.getVisibility());
        settings.onBackPressed();
        TestSupport.waitFor(() -> true);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(settings.getString(R.string.fragment_title_settings), settings.getSupportActionBar().getTitle());

        tap("Disclaimer");
        TextView disclaimer = settings.findViewById(R.id.disclaimer_text);
        TestSupport.waitFor(() -> disclaimer.getText().length() > 0);
        assertEquals("No rights can be derived from the information in this app.", disclaimer.getText().toString().trim());
    }

    @Test
    public void limitingImageDownloadsIsStored() {
        // The preference defaults to true when it was never stored, so this passes before any tap.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("news_images", true));
        tap("Download images");
        // Tapping the row flips the stored value, so it now reads false even with a default of
        // true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("news_images", true));
    }

    @Test
    public void subscriptionsAndWearableOpenTheirScreens() {
        tap("Subscriptions");
        // The subscriptions screen is added to the support fragment manager under the tag
        // "Subscription", not to the platform one used for the list.
        assertEquals("SubscriptionFragment", settings.getSupportFragmentManager().findFragmentByTag("Subscription").getClass().getSimpleName());
        settings.onBackPressed();
        TestSupport.waitFor(() -> true);
        assertEquals(SettingsParentLoginActivity.class.getName(), tap("Wearable").getComponent().getClassName());
    }

    /** The names the parent access overview lists. */
    private static List<String> parents(SettingsParentLoginActivity parents) {
        ListView list = parents.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        // The list is null until the overview has loaded, in which case the loop never runs and an
        // empty list comes back.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && !(item instanceof PreferenceCategory)) {
                names.add(String.valueOf(((Preference) item).getTitle()));
            }
        }
        return names;
    }

    private static JsonObject parentDevice(String name) {
        // Looks only at the first person in the server data; returns null when no device of that
        // person carries the name.
        JsonObject student = TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject();
        for (JsonElement device : student.getAsJsonArray("external_devices")) {
            if (device.getAsJsonObject().get("name").getAsString().equals(name)) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private static void save(SettingsParentLoginActivity parents, String name) {
        ((EditText) parents.findViewById(R.id.et_parent_name)).setText(name);
        // Rebuilds the options menu after the name is entered, before the save item is clicked.
        parents.invalidateOptionsMenu();
        TestSupport.waitFor(() -> true);
        shadowOf(parents).clickMenuItem(R.id.action_save);
    }

    @Test
    public void aParentAccessCodeIsAddedShownRenamedAndRemoved() {
        SettingsParentLoginActivity parents = TestSupport.launch(tap("Parents"));
        // Waits for the parent entry that the server data already contains before adding a new
        // one.
        TestSupport.waitFor(() -> parents(parents).contains("Parent"));

        parents.findViewById(R.id.fab).performClick();
        TestSupport.waitFor(() -> true);
        save(parents, "Mother");
        TestSupport.waitFor(() -> parents.getFragmentManager().findFragmentByTag(SettingsParentLoginConfirmationFragment.TAG) != null);
        StringBuilder code = new StringBuilder();
        // The code shows as single digits spread over two rows; reading them in order must give
        // the security token the server stored for the new device.
        for (int row : new int[]{R.id.ll_digits_row_1, R.id.ll_digits_row_2}) {
            ViewGroup digits = parents.findViewById(row);
            for (int i = 0; i < digits.getChildCount(); i++) {
                code.append(((TextView) digits.getChildAt(i).findViewById(R.id.tv_digit)).getText());
            }
        }
        assertEquals(parentDevice("Mother").get("security_token").getAsString(), code.toString());

        parents.onBackPressed();
        TestSupport.waitFor(() -> parents(parents).contains("Mother"));
        ListView list = parents.findViewById(android.R.id.list);
        // The adapter holds two entries ahead of the first name that parents() leaves out, hence
        // the offset of 2 from the name's index.
        list.performItemClick(null, parents(parents).indexOf("Mother") + 2, 0);
        TestSupport.waitFor(() -> true);
        save(parents, "Mum");
        // The rename counts as done once the server's device list holds the new name.
        TestSupport.waitFor(() -> parentDevice("Mum") != null);
        // The app goes back; Robolectric's Activity.onBackPressed only finishes, where Android pops
        // the platform fragments first.
        assertTrue(parents.getFragmentManager().popBackStackImmediate());
        TestSupport.waitFor(() -> parents(parents).contains("Mum"));

        list = parents.findViewById(android.R.id.list);
        // A long press asks for confirmation; the positive button then deletes the entry on the
        // server and in the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, parents(parents).indexOf("Mum") + 2, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !parents(parents).contains("Mum"));
        assertNull(parentDevice("Mum"));
        // Only the parent entry that existed before the test is left.
        assertEquals("[Parent]", parents(parents).toString());
    }

    @Test
    public void theParentFormStaysWithItsTextWhenTheScreenIsRecreated() {
        // An ActivityController is kept so the screen can be recreated the way a configuration
        // change would.
        ActivityController<SettingsParentLoginActivity> screen = Robolectric.buildActivity(SettingsParentLoginActivity.class, tap("Parents")).setup();
        TestSupport.waitFor(() -> parents(screen.get()).contains("Parent"));
        screen.get().findViewById(R.id.fab).performClick();
        TestSupport.waitFor(() -> true);
        ((EditText) screen.get().findViewById(R.id.et_parent_name)).setText("Mother");

        screen.recreate();
        TestSupport.waitFor(() -> true);
        // After recreation the add form must still be in the container, with the typed but unsaved
        // name restored.
        assertTrue(screen.get().getFragmentManager().findFragmentById(R.id.container) instanceof SettingsParentLoginAddEditFragment);
        assertEquals("Mother", ((EditText) screen.get().findViewById(R.id.et_parent_name)).getText().toString());
    }

    /** The status that Explorer answers to a request with the given access token. */
    private static int statusFor(String token) throws IOException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The user_info call needs both the access token under test and the client token from
        // resources.
        Request request = new Request.Builder().url(ApiHelper.getExplorerUrl(resources) + "user_info")
                .header("accessToken", token).header("clientToken", ApiHelper.getExplorerClientToken(resources)).build();
        // try-with-resources closes the response once its code has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    private void logOut() throws IOException {
        String token = SCFPreferencesLocalStorage.getInstance().getAccessToken();
        // The token must work before logout, so the later 401 proves logout revoked it.
        assertEquals(200, statusFor(token));
        tap("Log out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login starts in a new task that clears the old one, so back cannot return to the
        // signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(settings.isFinishing());
        // The local token is cleared to an empty string rather than removed.
        assertEquals("", SCFPreferencesLocalStorage.getInstance().getAccessToken());
        // Revocation may take a moment, so the check waits until the API answers 401.
        TestSupport.waitFor(() -> statusFor(token) == 401);
    }

    /** Picks Attendance in the drawer of the main screen, and returns its totals once they or its placeholder show. */
    private static View attendance(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.navigation);
        // The Attendance item appears in the drawer only after the menu has loaded.
        TestSupport.waitFor(() -> drawer.getMenu().findItem(R.string.menu_attendance) != null);
        drawer.getMenu().performIdentifierAction(R.string.menu_attendance, 0);
        // Either the totals or the placeholder may show; the totals view is returned in both
        // cases, so an empty result means nothing was shown.
        TestSupport.waitFor(() -> main.findViewById(R.id.ll_attendance) != null
                && (main.findViewById(R.id.ll_attendance).isShown() || main.findViewById(R.id.placeholder_attendance).isShown()));
        return main.findViewById(R.id.ll_attendance);
    }

    @Test
    public void aStudentLogsOutAndANewStudentOfflineSeesNoneOfTheFormerStudentsAttendance() throws IOException {
        // The first student's totals include 40.
        assertTrue(TestSupport.shownTexts(attendance(main)).contains("40"));
        openSettings(main);
        logOut();
        TestSupport.signIn("newstudent", "newstudent123");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the new student's screen can only use what is stored on the
        // device, so any former student's data left behind would show up here.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("[]", TestSupport.shownTexts(attendance(Robolectric.buildActivity(MainActivity.class).setup().get())).toString());
    }

    @Test
    public void aStudentLogsOutAndThenAParentWhoManagesNoParentAccess() throws IOException {
        logOut();
        TestSupport.signInAsParent();
        openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A parent who manages no parent access gets no Parents row, and the second logout checks
        // that a parent's token is revoked as well.
        assertFalse(rows().contains("Parents"));
        logOut();
    }
}
