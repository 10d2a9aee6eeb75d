package com.velsazo.mijnstucommapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsazo.framework.api.SCFExplorerClient;
import com.velsazo.framework.api.SCFStatsRestClient;
import com.velsazo.framework.api.SCFTerraRestClient;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.authentication.SCFAuthentication;
import com.velsazo.framework.authentication.SCFCredentials;
import com.velsazo.framework.authentication.SCFLogin;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.activities.SplashActivity;
import com.velsazo.mijnstucommapp.utils.ApiHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: the in-process stand-in server, running the main looper while the app waits
 * for it, and starting the activities the app asks for.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static StandInServer server() {
        return StandInServer.ensureStarted();
    }

    /** Moves the app's (Joda) clock and the stand-in's clock to this moment; realClocks puts both back. */
    public static void setClocks(DateTime at) {
        long shift = at.getMillis() - System.currentTimeMillis();
        DateTimeUtils.setCurrentMillisOffset(shift);
        server().setClockShift(Duration.ofMillis(shift));
    }

    public static void realClocks() {
        DateTimeUtils.setCurrentMillisSystem();
        server().setClockShift(Duration.ZERO);
    }

    /** Logs in at the stand-in server through the app's SCFAuthentication and keeps the session as LoginFragment does. */
    public static SCFLogin signIn(String username, String password) {
        return signIn(false, R.string.explorer_resource_login, username, password);
    }

    /** Logs a parent in with the student number and access code, as LoginParentFragment does. */
    public static SCFLogin signInAsParent() {
        SCFLogin login = signIn(true, R.string.explorer_resource_external_access_login, "1234567", "135792468024");
        SCFPreferencesLocalStorage.getInstance().storeIsParent(true);
        return login;
    }

    private static SCFLogin signIn(boolean isPost, int resource, String username, String password) {
        server();
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        final SCFLogin[] login = new SCFLogin[1];
        new SCFAuthentication().loginWithCredentials(isPost,
                ApiHelper.getExplorerUrl(resources) + resources.getString(resource),
                ApiHelper.getExplorerClientToken(resources), new SCFCredentials(username, password),
                new SCFInstitutionResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object... args) {
                        login[0] = (SCFLogin) args[0];
                    }

                    @Override
                    public void onFailure(String reason, boolean unauthorized) {
                        fail("login failed: " + reason);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        waitFor(() -> login[0] != null);
        SCFPreferencesLocalStorage storage = SCFPreferencesLocalStorage.getInstance();
        storage.storeAccessToken(login[0].getAccessToken());
        storage.storeStudy(login[0].getStudy());
        storage.storeDomain(login[0].getDomain());
        storage.storeCurrentVisibility(login[0].getCurrentVisibility());
        return login[0];
    }

    /** Sends a request through the app's client, as the request hands it the handler, and waits until it has ended. */
    public static void sendAndWait(Consumer<SCFInstitutionResponseHandler> request) {
        boolean[] done = new boolean[1];
        request.accept(new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object... results) {
            }

            @Override
            public void onFailure(String error, boolean isUnauthorized) {
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    public static SCFLogin signInAsStudent() {
        return signIn("student", "student123");
    }

    /**
     * Signs in as the student and starts the app at its launcher, which loads the config and routes on to
     * MainActivity; returns it once the user info has come in (the walkthrough a first start opens is left aside).
     */
    public static MainActivity startSignedIn() {
        signInAsStudent();
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = launch(waitForStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        waitFor(() -> !SCFPreferencesLocalStorage.getInstance().getUsername().isEmpty());
        return main;
    }

    /** Starts signed in and picks the drawer item with the given id (a module's R.string name), as the user does. */
    public static MainActivity openFromDrawer(int itemId) {
        MainActivity main = startSignedIn();
        NavigationView drawer = main.findViewById(R.id.navigation);
        waitFor(() -> drawer.getMenu().findItem(itemId) != null);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        waitFor(() -> true);
        return main;
    }

    /** The texts that the view and its shown children show, in order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Runs the main looper until the condition holds (requests are answered on OkHttp's threads), then until
     * the app has the answers to the requests still on their way: the server may hold a change before its
     * answer reaches the app.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (!settle(end)) {
            fail("timed out waiting for answers");
        }
    }

    /** Runs the main looper until no request of the app's HTTP clients is on its way, or until the time given. */
    public static boolean settle(long end) {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (idle(SCFExplorerClient.okHttpClient) && idle(SCFTerraRestClient.okHttpClient) && idle(SCFStatsRestClient.client)) {
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private static boolean idle(OkHttpClient client) {
        return client.dispatcher().runningCallsCount() == 0 && client.dispatcher().queuedCallsCount() == 0;
    }

    /** Taps the list's row at the adapter position, scrolling it into view first, as a finger does. */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    /** The page that a ViewPager shows, among the fragments that its manager holds. */
    public static Fragment shownPage(FragmentManager pages) {
        waitFor(() -> true);
        for (Fragment page : pages.getFragments()) {
            if (page.isMenuVisible()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Waits until the app starts another activity, and returns that intent. */
    public static Intent waitForStartedActivity() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Starts the activity that the app asks for as soon as it asks, as the system does, before the answers
     * to the requests still on their way reach the app.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchAtOnce() {
        final Activity[] started = new Activity[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                started[0] = launch(next);
            }
            return started[0] != null;
        });
        return (T) started[0];
    }

    /** Stops the activity in the background and makes it again from its saved state, as the system does after ending the app. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rebuildFromSavedState(ActivityController<T> controller) {
        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved).destroy();
        return Robolectric.buildActivity((Class<T>) controller.get().getClass(), controller.get().getIntent()).setup(saved).get();
    }

    /** Starts the activity that the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A response handler that notes its calls in order ("start", "success", "failure", "complete") and what they carried. */
    public static class Recorder implements SCFInstitutionResponseHandler {
        public final List<String> calls = new ArrayList<>();
        public Object result;
        public String error;
        public boolean flag;

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onSuccess(Object... results) {
            calls.add("success");
            result = results[0];
        }

        @Override
        public void onFailure(String error, boolean flag) {
            calls.add("failure");
            this.error = error;
            this.flag = flag;
        }

        @Override
        public void onComplete() {
            calls.add("complete");
        }

        /** Waits for onComplete. */
        public Recorder await() {
            waitFor(() -> calls.contains("complete"));
            return this;
        }
    }
}
