/*
 * Tests the login screen's other paths: the parent login and its device registration, a wrong
 * code, leaving while a request is held, switching environment, the help link and clearing focus.
 * Each test reaches the screen through the splash, as a user does, and checks the results through
 * SCFPreferencesLocalStorage and the test server's data.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginVariantsTest {

    /** The login screen as the user reaches it: the splash loads the config and routes on; the background then loads. */
    private static LoginActivity openLogin() {
        // Obtains the server before the splash starts, so that the server exists when the splash's
        // requests go out.
        TestSupport.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = TestSupport.launch(TestSupport.waitForStartedActivity());
        // One second of main-looper time lets delayed work on the screen run before the test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return login;
    }

    private static void parentLogin(LoginActivity login, String code) {
        View link = login.findViewById(R.id.tv_parent_login_btn);
        assertTrue(link.isShown());
        link.performClick();
        // The parent fields exist only after the link is tapped, so the test waits for them before
        // filling them in.
        TestSupport.waitFor(() -> login.findViewById(R.id.et_parent_login_student_nr) != null);
        ((EditText) login.findViewById(R.id.et_parent_login_student_nr)).setText("1234567");
        ((EditText) login.findViewById(R.id.et_parent_login_auth_code)).setText(code);
        login.findViewById(R.id.button_login).performClick();
    }

    /** The devices that the stand-in server holds for the student. */
    private static JsonArray devices() {
        // Reads data.people[0].devices from the server's data.
        return TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("devices");
    }

    @Test
    public void parentLogsInWithStudentNumberAndCodeAndThePhoneIsOneDevice() {
        LoginActivity login = openLogin();
        int before = devices().size();
        parentLogin(login, "135792468024");
        assertEquals(MainActivity.class, TestSupport.launchAtOnce().getClass());
        SCFPreferencesLocalStorage storage = SCFPreferencesLocalStorage.getInstance();
        assertTrue(storage.isParent());
        // The device id stays -1 until the phone's registration has been answered.
        TestSupport.waitFor(() -> storage.getDeviceId() != -1);
        assertEquals("[parent]", String.valueOf(storage.getCurrentVisibility()));
        assertEquals(before + 1, devices().size());
        // The one new device on the server carries the id the app stored.
        assertTrue(devices().toString().contains("\"id\":" + storage.getDeviceId()));
    }

    @Test
    public void wrongParentCodeShowsTheErrorAndStaysOnTheLoginScreen() {
        LoginActivity login = openLogin();
        parentLogin(login, "000000000000");
        // A wrong code leaves no next activity, no parent flag, an empty token and an enabled
        // login button.
        TestSupport.waitFor(() -> login.getFragmentManager().findFragmentByTag("dialog") != null);
        assertNull(shadowOf(login.getApplication()).getNextStartedActivity());
        assertFalse(SCFPreferencesLocalStorage.getInstance().isParent());
        assertEquals("", SCFPreferencesLocalStorage.getInstance().getAccessToken());
        assertTrue(login.findViewById(R.id.button_login).isEnabled());
    }

    @Test
    public void leavingTheParentLoginWhileItWaitsForTheServerKeepsTheAppRunning() {
        LoginActivity login = openLogin();
        // The server answers only after the user went back and the login's 15 seconds have passed.
        synchronized (TestSupport.server()) {
            parentLogin(login, "135792468024");
            login.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        }
        // After the monitor is released the late answer arrives; the parent link must still be
        // shown.
        TestSupport.waitFor(() -> true);
        assertTrue(login.findViewById(R.id.tv_parent_login_btn).isShown());
    }

    @Test
    public void environmentSwitchFillsThatEnvironmentsCredentialsAndUsesItsToken() {
        LoginActivity login = openLogin();
        ((Spinner) login.findViewById(R.id.spinner_environment)).setSelection(1);
        // The condition is already true, so this call matters only for whatever work
        // TestSupport.waitFor runs before checking it.
        TestSupport.waitFor(() -> true);
        assertEquals(1, SCFPreferencesLocalStorage.getInstance().getTestEnvironment());
        assertEquals("student", ((EditText) login.findViewById(R.id.login_textview_username)).getText().toString());
        login.findViewById(R.id.button_login).performClick();
        Intent next = TestSupport.waitForStartedActivity();
        // The login used the credentials and token of environment 1.
        assertEquals("acc-student-token", SCFPreferencesLocalStorage.getInstance().getAccessToken());
        TestSupport.launch(next);
        TestSupport.waitFor(() -> "student".equals(SCFPreferencesLocalStorage.getInstance().getUsername()));
    }

    @Test
    public void helpButtonOpensTheSupportUrl() {
        LoginActivity login = openLogin();
        View help = login.findViewById(R.id.button_help);
        assertTrue(help.isShown());
        help.performClick();
        // The help button starts an ACTION_VIEW intent for the support URL.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/support", browser.getDataString());
    }

    @Test
    public void tappingTheBackgroundClearsFocus() {
        LoginActivity login = openLogin();
        View username = login.findViewById(R.id.login_textview_username);
        username.requestFocus();
        assertTrue(username.hasFocus());
        // A click on the background removes focus from the username field.
        login.findViewById(R.id.login_background_view).performClick();
        assertFalse(username.hasFocus());
    }
}
