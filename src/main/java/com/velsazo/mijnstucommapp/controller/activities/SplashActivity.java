/*
 * Runs at launch. It fills the splash background and logo from whichever drawables exist, then
 * requests the remote config through SCFTerraApi. Once a config is available it routes to
 * SSOActivity, LoginActivity or MainActivity and finishes itself. loadConfig is called from
 * onCreate, from the Try Again button in Holder, and from NetworkStateReceiver when connectivity
 * returns. Its handler toggles that button and applies a fetched config; onComplete then opens the
 * next screen, shows a forced-update overlay, or shows a no-internet or no-config overlay kept in
 * modalOverlay so the receiver can dismiss it.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.overlays.ModalOverlayFactory;
import com.velsazo.framework.overlays.ModalOverlayType;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.customer_modules.saml.SSOActivity;
import com.velsazo.mijnstucommapp.notifications.NotificationUtils;
import com.velsazo.mijnstucommapp.utils.PackageInfoUtil;

import java.util.HashMap;

/**
 * The Splash Activity is responsible for the loading performed before the
 * app is loaded.
 * <p/>
 * The Splash Activity performs the following tasks:
 * <ul>
 * <li>Load the app config</li>
 * <li>Check whether a user access token is stored</li>
 * </ul>
 * <p/>
 * Once the launch is completed, it switches to the SSOActivity, the LoginActivity or the MainActivity.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Property key for the registration id.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Property key for the application version.
     */
    public static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Created only when the device is offline during onCreate; otherwise it stays null and onPause
     * skips unregistering it.
     */
    private NetworkStateReceiver networkStateReceiver;
    private Holder mHolder;
    /**
     * Holds the most recent no-internet or no-config overlay, so NetworkStateReceiver can dismiss
     * it before reloading.
     */
    private DialogFragment modalOverlay;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files as early as possible, before onCreate runs, so classes in
        // them can be loaded.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationUtils.createNotificationChannels(this);
        setContentView(R.layout.activity_splash);
        initSplash();
        // Must come before loadConfig, because the request's onStart and onFailure callbacks use
        // mHolder.btnTryAgain.
        mHolder = new Holder();

        setStatusBarColor();
        loadConfig();

        // Connectivity is checked only once here. If the device is online at launch, no receiver
        // exists and later reconnects do not trigger a reload.
        if (!SCFUtils.isInternetConnected(this)) {
            networkStateReceiver = new NetworkStateReceiver();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with the unregister in onPause, so the receiver listens only
        // while the activity is in the foreground.
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void initSplash() {
        ImageView mSplashBackground = (ImageView) findViewById(R.id.iv_splash_background);
        ImageView mSplashLogo = (ImageView) findViewById(R.id.iv_splash_logo);
        SCFConfigHandler mConfig = SCFConfigHandler.getInstance();
        mSplashBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        int splashId = SCFUtils.getId("ic_splash_background", R.drawable.class);

        // Background lookup runs in this order: ic_splash_background, then ic_login_background,
        // then the config's launch-screen colour when getId returns 0 for both.
        if (splashId == 0) {
            // Use fallback drawable if splash_background does not exist.
            splashId = SCFUtils.getId("ic_login_background", R.drawable.class);
        }

        if (splashId == 0) {
            mSplashBackground.setBackgroundColor(mConfig.getColorLaunchScreen());
        } else {
            mSplashBackground.setImageResource(splashId);
        }

        int logoId = SCFUtils.getId("ic_logo_splash", R.drawable.class);

        if (logoId == 0) {
            // Use fallback logo if no splash logo exists.
            logoId = SCFUtils.getId("ic_logo", R.drawable.class);
        }

        // When neither ic_logo_splash nor ic_logo exists, the logo view keeps whatever the layout
        // gives it.
        if (logoId != 0) mSplashLogo.setImageResource(logoId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Prevents an animation from playing when switching to the next activity.
        overridePendingTransition(0, 0);
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
        }
    }

    /**
     * Skips super, so neither view hierarchy nor fragment state is written into the bundle.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No call for super().
    }

    /**
     * Sets a transparent statusbar from API Level 21 and on (which supports the transparent statusbar)
     */
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_TRANSLUCENT_STATUS lets the splash layout draw behind the status bar on API 21
            // and up.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Loads the config file into the config handler corresponding to the type of build.
     */
    public void loadConfig() {
        // Stays empty for non-development builds, so the request then carries no version
        // parameters.
        HashMap<String, String> parameters = new HashMap<>();

        final SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        // Any non-zero value of the development_type integer resource counts as a development
        // build, for example 1 or 2.
        boolean isDevelopmentConfig = getResources().getInteger(R.integer.development_type) != 0;

        if (isDevelopmentConfig) {
            String version = configHandler.getSettings().getVersion();
            parameters.put("config_version", version);
            String buildConfigVersionName = PackageInfoUtil.getBuildConfigVersionName();
            parameters.put("app_version", buildConfigVersionName);
        }

        SCFTerraApi.getInstance().getRequest(
                R.string.terra_resource_config,
                ForceLoad.SOFT_FORCE,
                parameters,
                new SCFInstitutionResponseHandler() {
                    @Override
                    public void onStart() {
                        // Hidden while a request runs and shown again only from onFailure, so the
                        // user can retry a failed load.
                        mHolder.btnTryAgain.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(String reason, boolean isInstitution) {
                        mHolder.btnTryAgain.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(Object... parameters) {
                        // Switches the handler to remote config behaviour before telling listeners
                        // to pick up the new config.
                        configHandler.setConfigBehaviourRemote();
                        configHandler.updateConfigRemoteInterface();
                    }

                    @Override
                    public void onComplete() {
                        // The decision rests on hasConfig, not on whether this particular request
                        // succeeded.
                        if (configHandler.hasConfig()) {
                            if (configHandler.doesAppRequireForcedUpdate()) {
                                ModalOverlayFactory.getInstance().createModalOverlay(ModalOverlayType.FORCED_UPDATE)
                                        .show(getFragmentManager(), "forcedUpdateOverlay");
                                // Returning here keeps the splash open behind the forced-update
                                // overlay and never opens the next activity.
                                return;
                            }

                            openNextActivity();
                        } else {
                            // No config plus no connection shows the no-internet overlay. No
                            // config while connected shows the no-config overlay.
                            if (!SCFUtils.isInternetConnected(getApplicationContext())) {
                                modalOverlay = ModalOverlayFactory.getInstance().createModalOverlay(ModalOverlayType.NO_INTERNET);
                            } else {
                                modalOverlay = ModalOverlayFactory.getInstance().createModalOverlay(ModalOverlayType.NO_CONFIG);
                            }

                            modalOverlay.show(getFragmentManager(), "overlay");
                        }
                    }
                }
        );
    }

    /**
     * Checks login state and opens the next activity: the main activity when an access token is stored,
     * otherwise the SSO or login activity.
     */
    private void openNextActivity() {
        String token = SCFPreferencesLocalStorage.getInstance().getAccessToken();
        // An empty stored access token means logged out, so any non-empty token goes straight to
        // MainActivity.
        boolean loggedIn = !token.isEmpty();

        if (!loggedIn) {
            // The wants_saml_login bool resource decides whether a logged-out user gets
            // SSOActivity or LoginActivity.
            boolean shouldOpenSAMLActivity = SCFUtils.getBoolTrueForResource("wants_saml_login", R.bool.class, getResources());

            if (shouldOpenSAMLActivity) {
                Intent sso = new Intent(this, SSOActivity.class);
                startActivity(sso);
            } else {
                Log.e(TAG, "openNextActivity: starting Login activity");
                Intent loginActivity = new Intent(this, LoginActivity.class);
                // FLAG_ACTIVITY_NO_ANIMATION suppresses the window transition into LoginActivity.
                loginActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(loginActivity);
            }

        } else {
            Intent nextActivity = new Intent(this, MainActivity.class);
            startActivity(nextActivity);
        }

        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            // Fires on every connectivity change but acts only when a connection is present; then
            // it dismisses any failure overlay and requests the config again.
            boolean isInternetConnected = SCFUtils.isInternetConnected(context);
            if (isInternetConnected) {
                if (modalOverlay != null) {
                    modalOverlay.dismiss();
                }
                loadConfig();
            }
        }
    }

    private class Holder {
        /**
         * Looked up in a field initializer, so Holder needs the layout set first; onCreate builds
         * it after setContentView.
         */
        Button btnTryAgain = (Button) findViewById(R.id.try_again_button);

        Holder() {
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry runs the full config request again, including the same version
                    // parameters for development builds.
                    loadConfig();
                }
            });
        }
    }
}
