package com.velsazo.mijnstucommapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.authentication.SCFAuthentication;
import com.velsazo.framework.authentication.SCFCredentials;
import com.velsazo.framework.authentication.SCFLogin;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFDialogs;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.utils.ApiHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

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

    public static SCFLogin signInAsStudent() {
        return signIn("student", "student123");
    }

    /**
     * Robolectric gives each test a fresh application, files and preferences, but the app's
     * singletons keep those of the test that made them: makes them again as VelsazoApplication does.
     */
    public static void freshSingletons() {
        try {
            for (Class<?> type : new Class<?>[]{SCFFileLocalStorage.class, SCFPreferencesLocalStorage.class,
                    SCFConfigHandler.class, SCFDialogs.class, Analytics.class}) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            VelsazoApplication app = (VelsazoApplication) RuntimeEnvironment.getApplication();
            SCFFileLocalStorage.setInstanceWithContext(app);
            SCFConfigHandler.setInstanceWithContext(app);
            SCFPreferencesLocalStorage.setInstanceWithContext(app);
            Method setupTracking = VelsazoApplication.class.getDeclaredMethod("setupTracking");
            setupTracking.setAccessible(true);
            setupTracking.invoke(app);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (requests are answered on OkHttp's threads). */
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
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app starts another activity, and returns that intent. */
    public static Intent waitForStartedActivity() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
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
}
