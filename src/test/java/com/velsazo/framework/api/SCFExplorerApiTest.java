/*
 * Checks what SCFExplorerApi.getRequest and postRequest report to a response handler under
 * Robolectric: which of start, success, failure and complete are called, in what order, and
 * whether a failure carries the flag. Before each test the student's session is stored through
 * TestSupport. Each test then breaks the token, ages the stored date, points the API at an
 * unreachable address or removes the network. Every call waits for onComplete, so it has ended
 * before the assertions run.
 */
package com.velsazo.framework.api;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velsazo.framework.R;
import com.velsazo.framework.authentication.SCFUserInfo;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SCFExplorerApiTest {

    private String userInfo;

    @Before
    public void signIn() {
        TestSupport.signInAsStudent();
        // The user info resource path, which the get helper requests.
        userInfo = RuntimeEnvironment.getApplication().getString(R.string.explorer_resource_user_info);
    }

    /**
     * Requests the user info in the given ForceLoad mode with null as the third argument and
     * blocks until onComplete; the Recorder is returned so the calls and their values can be
     * checked.
     */
    private TestSupport.Recorder get(int forceLoad) {
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        SCFExplorerApi.getInstance().getRequest(userInfo, forceLoad, null, recorder);
        return recorder.await();
    }

    @Test
    public void aBadTokenFailsWithTheLogoutFlagAndALostConnectionWithout() {
        // The server refuses this token. A forced load must reach the server, so it fails with the
        // flag set.
        SCFPreferencesLocalStorage.getInstance().storeAccessToken("expired");
        TestSupport.Recorder unauthorized = get(ForceLoad.HARD_FORCE);
        assertEquals(Arrays.asList("start", "failure", "complete"), unauthorized.calls);
        assertTrue(unauthorized.flag);

        // Nothing is expected to listen on port 1 of the loopback address, so the request fails to
        // connect rather than being refused, and the flag stays false.
        SCFExplorerApi.getInstance().setEnvironment("http://127.0.0.1:1/explorer/", "explorer-test-client-token");
        TestSupport.Recorder unreachable = get(ForceLoad.HARD_FORCE);
        assertEquals(Arrays.asList("start", "failure", "complete"), unreachable.calls);
        assertFalse(unreachable.flag);
    }

    @Test
    public void aFreshStoredResourceIsReadLocallyAndAnExpiredOneFromTheServer() {
        // The first read has a valid token and succeeds. It leaves a stored copy that the next
        // reads depend on.
        assertEquals("student", ((SCFUserInfo) get(ForceLoad.DONT_FORCE).result).getUsername());
        // From here on the server would refuse: only a local read succeeds.
        SCFPreferencesLocalStorage.getInstance().storeAccessToken("expired");

        TestSupport.Recorder fresh = get(ForceLoad.DONT_FORCE);
        // There is no "start": the stored copy is delivered without a request, which with the bad
        // token could only have failed.
        assertEquals(Arrays.asList("success", "complete"), fresh.calls);
        assertEquals("student", ((SCFUserInfo) fresh.result).getUsername());

        // Backdating the stored date by 61 minutes (61 * 60 * 1000 ms) makes the copy count as
        // expired. DONT_FORCE then goes to the server and fails on the token.
        SCFPreferencesLocalStorage.getInstance().storeDate(userInfo, new Date(System.currentTimeMillis() - 61 * 60 * 1000));
        TestSupport.Recorder expired = get(ForceLoad.DONT_FORCE);
        assertEquals(Arrays.asList("start", "failure", "complete"), expired.calls);
    }

    @Test
    public void offlineAResourceFetchedBeforeIsDeliveredFromItsStoredCopy() {
        get(ForceLoad.HARD_FORCE);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TestSupport.Recorder offline = get(ForceLoad.HARD_FORCE);

        // No request is sent, so there is no "start". The no-network failure comes first, and the
        // stored copy is still delivered before completing.
        assertEquals(Arrays.asList("failure", "success", "complete"), offline.calls);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_network_available), offline.error);
        assertEquals("student", ((SCFUserInfo) offline.result).getUsername());
    }

    @Test
    public void offlineAPostIsReportedUnsentEvenWhenItsResourceWasStoredBefore() {
        String subscriptions = RuntimeEnvironment.getApplication().getString(R.string.explorer_resource_subscriptions);
        TestSupport.Recorder stored = new TestSupport.Recorder();
        SCFExplorerApi.getInstance().getRequest(subscriptions, ForceLoad.HARD_FORCE, null, stored);
        stored.await();
        // The subscriptions resource is stored by now, so the post below cannot fail only for lack
        // of a stored copy.
        assertFalse(SCFFileLocalStorage.getInstance().getData(subscriptions).isEmpty());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TestSupport.Recorder post = new TestSupport.Recorder();
        SCFExplorerApi.getInstance().postRequest(subscriptions, RequestBody.create(SCFApi.JSON, "{\"timetable_id\":\"1\"}"), post);

        // Offline, a post only fails. Unlike a get, it gets no success from the stored copy.
        assertEquals(Arrays.asList("failure", "complete"), post.await().calls);
    }
}
