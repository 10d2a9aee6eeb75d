/*
 * Checks SCFAuthentication.loginWithCredentials against the server's login resource. Right
 * credentials give a valid SCFLogin with the user's visibility, and wrong ones a failure whose
 * message names the wrong credentials. Unlike TestSupport.signIn, the helper stores nothing, so
 * only the handler sees the result.
 */
package com.velsazo.framework.authentication;

import com.velsazo.framework.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.utils.ApiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SCFAuthenticationTest {

    /**
     * Builds the login URL from the explorer base URL and the login resource, passes the client
     * token, sends it as a non-post request (false) and blocks until onComplete.
     */
    private TestSupport.Recorder login(String username, String password) {
        TestSupport.server();
        android.content.res.Resources resources = RuntimeEnvironment.getApplication().getResources();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        new SCFAuthentication().loginWithCredentials(false,
                ApiHelper.getExplorerUrl(resources) + resources.getString(R.string.explorer_resource_login),
                ApiHelper.getExplorerClientToken(resources), new SCFCredentials(username, password), recorder);
        return recorder.await();
    }

    @Test
    public void goodCredentialsGiveAValidLoginAndWrongOnesAFailure() {
        // The password has spaces around it and still succeeds, so leading and trailing spaces do
        // not count against it.
        TestSupport.Recorder good = login("student", " student123 ");
        SCFLogin login = (SCFLogin) good.result;
        assertTrue(login.isValid());
        assertEquals(Collections.singletonList("student"), login.getCurrentVisibility());

        TestSupport.Recorder wrong = login("student", "wrong");
        assertEquals(Arrays.asList("start", "failure", "complete"), wrong.calls);
        // Only part of the message is matched.
        assertTrue(wrong.error.contains("wrong credentials"));
    }
}
