/*
 * Drives single sign-on under Robolectric as a browser would. Each test taps the login button,
 * takes the web view of the service screen that opens, and hands a callback URL to that web view's
 * client. Results are read from shared state: the stored access token, the next started activity,
 * and the device list in the data of the server from TestSupport. The first test makes the real
 * HTTP request to the authorize URL with redirects turned off, so that the 302 and its Location
 * header can be inspected.
 */
package com.velsazo.mijnstucommapp.customer_modules.saml;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import nl.nordano.nonweb.sso.SSOServiceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SSOActivityTest {

    /** Taps the login button and returns the sign-in screen's web view, which has opened the authorize URL. */
    private static WebView signInScreen(SSOActivity sso) {
        // The click must start SSOServiceActivity. waitForStartedActivity returns its intent and
        // launch builds the activity, so calling this twice on one SSOActivity opens two sign-in
        // screens.
        sso.findViewById(R.id.button_login).performClick();
        SSOServiceActivity service = TestSupport.launch(TestSupport.waitForStartedActivity());
        // Takes the first child of the content frame, so this relies on the service screen using a
        // WebView as its whole content.
        return (WebView) ((ViewGroup) service.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void signsInAtTheServiceAndOpensTheMainScreenWithItsTokenAndThePhoneIsOneDevice() throws Exception {
        // Counted before sign-in, so the final assertion sees exactly the one device this sign-in
        // adds, whatever the server already held.
        int before = devices().size();
        SSOActivity sso = Robolectric.buildActivity(SSOActivity.class).setup().get();
        WebView web = signInScreen(sso);
        // The browser's part: load the authorize page and follow its redirect.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // With redirects off, the 302 stays visible, and its Location, the callback carrying the
        // token, can be given to the web view client instead of being followed.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // True means the client claimed the callback URL; the next line checks that this led to
        // MainActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
        assertEquals(MainActivity.class, TestSupport.launchAtOnce().getClass());
        String token = SCFPreferencesLocalStorage.getInstance().getAccessToken();
        // Ties storage to the redirect: a Location holding access_token=abc must leave abc as the
        // stored token.
        assertTrue(page.getHeaderField("Location").contains("access_token=" + token));
        // The username is stored later than the token, so the test waits for it before checking
        // the device count.
        TestSupport.waitFor(() -> "student".equals(SCFPreferencesLocalStorage.getInstance().getUsername()));
        assertEquals(before + 1, devices().size());
    }

    /** The devices that the stand-in server holds for the student. */
    private static JsonArray devices() {
        // Reads the first person in the server data, which these tests take to be the student who
        // signs in.
        return TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("devices");
    }

    @Test
    public void theAnswerToAnEarlierSignOnDoesNotSignIn() throws Exception {
        // Called only so that the server exists before the activity is built; the result is not
        // needed.
        TestSupport.server();
        SSOActivity sso = Robolectric.buildActivity(SSOActivity.class).setup().get();
        WebView first = signInScreen(sso);
        // A second sign-in from the same screen. The answer below comes from the first screen's
        // request but goes to the second screen's client, and the test expects it to be refused.
        WebView second = signInScreen(sso);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(first).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, page.getHeaderField("Location"));
        // An always-true condition only gives queued work the turn that waitFor takes before the
        // checks that nothing was started or stored.
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(sso.getApplication()).getNextStartedActivity());
        assertEquals("", SCFPreferencesLocalStorage.getInstance().getAccessToken());
    }

    @Test
    public void aRedirectWithoutTokenKeepsTheUserOnTheLoginScreen() {
        TestSupport.server();
        SSOActivity sso = Robolectric.buildActivity(SSOActivity.class).setup().get();
        WebView web = signInScreen(sso);
        // A callback whose fragment carries an error and a state but no access_token.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sfoauth://login#error=access_denied&state=nordano");
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(sso.getApplication()).getNextStartedActivity());
        assertEquals("", SCFPreferencesLocalStorage.getInstance().getAccessToken());
    }
}
