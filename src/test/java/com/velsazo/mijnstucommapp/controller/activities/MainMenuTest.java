/*
 * Robolectric tests that drive MainActivity's drawer and page list, then read the intent the
 * activity started to check what each item opened. setUp signs in through TestSupport, builds
 * MainActivity through a controller that is kept for lifecycle calls, and waits until a username
 * is stored. Each helper acts, lets pending work run, and then takes the next started activity,
 * which is null when nothing was started. An intent is consumed when it is read, so each check
 * must follow its own action.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.fragments.CustomerDynamicContentFragment;
import com.velsazo.mijnstucommapp.services.BroadcastReceiverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's own menu items and the events it reacts to: mail, website, pages, logout and language. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Kept so that a test can pause and resume the same activity instance, as the language test
     * does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.startSignedIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The tests expect the signed-in user's data to be present, which shows as a non-empty
        // stored username.
        TestSupport.waitFor(() -> !SCFPreferencesLocalStorage.getInstance().getUsername().isEmpty());
    }

    @After
    public void tearDown() {
        // Locale.setDefault changes the whole JVM, so the German and Dutch locales set by a test
        // would otherwise carry over into later tests.
        Locale.setDefault(Locale.US);
    }

    private Intent select(int item) {
        // Menu items use the string resource id of their label as their item id, so an R.string
        // constant finds them.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation)).getMenu().findItem(item));
        // The condition is already true, so the call only lets the activity finish reacting before
        // the started intent is read.
        TestSupport.waitFor(() -> true);
        // getNextStartedActivity removes the intent it returns, so a second call sees the next one
        // or null.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mailWebsiteAndWebmailOpenTheConfiguredAddresses() {
        Intent mail = select(R.string.menu_mailto);
        assertEquals("info@example.org", mail.getData().getSchemeSpecificPart());
        assertEquals("Question about the app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Dear reader,", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://mail.example.org", select(R.string.menu_web_mail).getDataString());

        // The website address depends on the default locale: a German locale gets the English
        // page, while a Dutch locale gets the Dutch page.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("https://www.example.org/en", select(R.string.menu_website).getDataString());
        Locale.setDefault(new Locale("nl", "NL"));
        assertEquals("https://www.example.org/nl", select(R.string.menu_website).getDataString());
    }

    @Test
    public void theInstitutionsPagesOpenTheirItemsAndSubPages() {
        select(R.string.menu_customer_dynamic_content);
        ListView items = main.findViewById(R.id.dynamic_content_list);
        TestSupport.waitFor(() -> items.getAdapter().getCount() > 0);
        assertEquals("About the university", main.getSupportActionBar().getTitle());
        // List positions 3 to 6 each start a different intent: a web page, a mail address, the
        // dialer and a map query. The dialer opens with ACTION_DIAL, so nothing is dialled.
        assertEquals("https://www.example.org", tapItem(items, 3).getDataString());
        assertEquals("mailto:info@example.org", tapItem(items, 4).getDataString());
        Intent dial = tapItem(items, 5);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+31 76 000 0000", dial.getDataString());
        assertEquals("geo:0,0?q=Campusweg 1, 4811 AA Breda", tapItem(items, 6).getDataString());

        // Position 7 starts no activity. It opens a sub-page inside the fragment tagged
        // "dynamicContentFragment", whose own list loads and whose title replaces the action bar
        // title.
        assertNull(tapItem(items, 7));
        CustomerDynamicContentFragment page = (CustomerDynamicContentFragment) main.getSupportFragmentManager().findFragmentByTag("dynamicContentFragment");
        ListView subItems = page.getView().findViewById(R.id.dynamic_content_list);
        TestSupport.waitFor(() -> subItems.getAdapter().getCount() > 0);
        assertEquals("Opening hours", main.getSupportActionBar().getTitle());
    }

    @Test
    public void thePhoneItemOnADeviceThatCannotDialKeepsThePage() {
        select(R.string.menu_customer_dynamic_content);
        ListView items = main.findViewById(R.id.dynamic_content_list);
        TestSupport.waitFor(() -> items.getAdapter().getCount() > 0);
        // With checkActivities on, Robolectric starts only intents that some activity resolves, so
        // the dial intent fails. The page must stay as it was.
        shadowOf(main.getApplication()).checkActivities(true);
        assertNull(tapItem(items, 5));
        assertEquals("About the university", main.getSupportActionBar().getTitle());
    }

    @Test
    public void anAnswerThatTheSessionEndedLogsTheUserOut() {
        // With this stored token, the results request is answered with an ended session.
        SCFPreferencesLocalStorage.getInstance().storeAccessToken("ended-session");
        select(R.string.menu_results);
        Intent login = TestSupport.waitForStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The logout finishes the main screen, opens the login and clears the stored token to an
        // empty string.
        assertTrue(main.isFinishing());
        assertEquals("", SCFPreferencesLocalStorage.getInstance().getAccessToken());
    }

    @Test
    public void aLanguageChangeReturnsToTheDashboardOnce() {
        // Robolectric only records started services, so the test builds BroadcastReceiverService
        // itself from the recorded intent, which lets the service receive the locale broadcast.
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(BroadcastReceiverService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BroadcastReceiverService.class, service).create();
        select(R.string.menu_news);
        // Opening the news stores a timestamp for the cached "user_info" data. The timestamp is
        // non-zero, so later checks can tell when it is cleared.
        assertNotEquals(0, SCFPreferencesLocalStorage.getInstance().getDate("user_info").getTime());
        main.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        TestSupport.waitFor(() -> true);
        assertTrue(SCFPreferencesLocalStorage.getInstance().isLocaleChanged());
        // A timestamp of 0 marks the cache as outdated.
        assertEquals("cached data is outdated", 0, SCFPreferencesLocalStorage.getInstance().getDate("user_info").getTime());

        // The first resume after the language change goes to the dashboard. After News is chosen
        // again, the next resume stays on News, so the return to the dashboard happens once per
        // change.
        controller.pause().resume();
        TestSupport.waitFor(() -> true);
        assertEquals("Dashboard", main.getCurrentActiveModuleName());
        select(R.string.menu_news);
        controller.pause().resume();
        TestSupport.waitFor(() -> true);
        assertEquals("News", main.getCurrentActiveModuleName());
    }

    private Intent tapItem(ListView items, int position) {
        // The click passes a null view and uses the position as the row id.
        items.performItemClick(null, position, position);
        TestSupport.waitFor(() -> true);
        return shadowOf(main).getNextStartedActivity();
    }
}
