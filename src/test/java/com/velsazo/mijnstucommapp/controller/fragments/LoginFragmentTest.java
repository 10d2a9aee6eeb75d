/*
 * Tests the login screen against the server from TestSupport. A fresh LoginActivity is built
 * before each test. enter() fills in the username and the password and returns the login button,
 * so a test can check whether it is enabled or click it. Good credentials must start MainActivity,
 * store a non-empty access token and finish the login activity. A wrong password must show the
 * login dialog and leave the token empty.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.LoginActivity;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private LoginActivity activity;

    @Before
    public void openLoginScreen() {
        // The server is obtained before the activity is built, so it is in place when the login
        // screen starts.
        TestSupport.server();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
    }

    private Button enter(String username, String password) {
        ((TextView) activity.findViewById(R.id.login_textview_username)).setText(username);
        ((TextView) activity.findViewById(R.id.login_textview_password)).setText(password);
        return activity.findViewById(R.id.button_login);
    }

    @Test
    public void goodCredentialsOpenTheMainScreenAndStoreTheToken() {
        enter("student", "student123").performClick();

        Intent next = TestSupport.waitForStartedActivity();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SCFPreferencesLocalStorage.getInstance().getAccessToken().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndTooShortInputKeepsTheButtonDisabled() {
        // The username "st" keeps the button disabled, and so does the password "12 "; "student"
        // with "student123" enables it.
        assertFalse(enter("st", "student123").isEnabled());
        assertFalse(enter("student", "12 ").isEnabled());

        enter("student", "wrong").performClick();

        // The error appears as a dialog in the framework fragment manager under the tag "dialog".
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        assertEquals(activity.getString(R.string.dialog_login_title),
                ((TextView) dialog.getView().findViewById(R.id.tv_dialog_title)).getText().toString());
        assertTrue(SCFPreferencesLocalStorage.getInstance().getAccessToken().isEmpty());
        // After a failed login the button enables again for valid input, so one failure does not
        // lock the form.
        assertTrue(enter("student", "student123").isEnabled());
    }
}
