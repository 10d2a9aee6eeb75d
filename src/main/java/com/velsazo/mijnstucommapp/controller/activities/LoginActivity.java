/*
 * Drives the login screen: it shows LoginFragment in R.id.container and owns the background, logo,
 * subtitle and help button around it. The help button is set up only after the background view
 * reports through onBackgroundLoaded that it has loaded; at that point the content is shown and a
 * message check runs. Fragments that implement LoginFragmentListener are collected as they attach,
 * so a tap on the background can clear focus in all of them. A change of environment reloads the
 * remote config and then reconfigures analytics against it.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.authentication.SCFTestingCredentials;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.interfaces.CredentialsListener;
import com.velsazo.framework.interfaces.EnvironmentListener;
import com.velsazo.framework.messaging.SCFMessaging;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.fragments.LoginFragment;
import com.velsazo.mijnstucommapp.interfaces.LoginFragmentListener;
import com.velsazo.mijnstucommapp.utils.ApiHelper;
import com.velsazo.mijnstucommapp.utils.EnvironmentUtils;
import com.velsazo.mijnstucommapp.views.LoginBackgroundView;

import java.util.ArrayList;

/**
 * Activity that is responsible for the login screen
 */

public class LoginActivity extends DefaultActivity implements EnvironmentListener, CredentialsListener, View.OnClickListener, LoginBackgroundView.LoginBackgroundDelegate {

    @Override
    public void setDrawerItemEnabled(int index) {

    }

    @Override
    public void displayView(String tag, String title) {

    }

    @Override
    public int getMenuPositionByName(String title) {
        return 0;
    }

    @Override
    public void openOrCloseDrawer() {

    }

    //Class holding view
    private class Holder {

        /**
         * Each field is looked up with findViewById when a Holder is constructed, so a Holder only
         * works once setContentView has run.
         */
        RelativeLayout rlHelp = (RelativeLayout) findViewById(R.id.rl_help_button);
        LoginBackgroundView loginBackgroundView = (LoginBackgroundView) findViewById(R.id.login_background_view);
        ImageButton btnHelp = (ImageButton) findViewById(R.id.button_help);
        ImageView ivLogo = (ImageView) findViewById(R.id.iv_login_logo);
        TextView tvLogoSubtitle = (TextView) findViewById(R.id.tv_logo_subtitle);
        LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);
    }

    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * PLAY_SERVICES_RESOLUTION_REQUEST is a request code constant.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    //Holder for the globale views
    private Holder mHolder;

    //Array containing all the active listeners
    private ArrayList<LoginFragmentListener> mListeners;

    //boolean if the app has support
    private boolean mHasSupport;
    /**
     * mHasSupport is set by setupHelpButton and guards every later change to the help button.
     */
    private String mRegId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        //Lay out the content behind the status bar when api level is equal or higher then 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend behind the status bar while keeping insets stable.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // commit is asynchronous, so the fragment attaches after mListeners is created below.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, LoginFragment.newInstance()).commit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title keeps the toolbar from showing the activity label.
        setTitle("");


        //Create all the holder variables
        mHolder = new Holder();
        mListeners = new ArrayList<>();

        // setupBackground and setupLogo dereference mHolder, so they must come after it is
        // created.
        setupBackground();
        setupLogo();
        refreshAnalytics();

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // If this runs before onCreate has created mListeners, contains throws
        // NullPointerException; that is swallowed and the fragment is not registered. The contains
        // check keeps a fragment from being added twice.
        try {
            LoginFragmentListener listener = (LoginFragmentListener) fragment;
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * This method is responsible to set up the login background
     */
    private void setupBackground() {
        // The background view calls back onBackgroundLoaded through this delegate, and its clicks
        // arrive in onClick.
        mHolder.loginBackgroundView.setLoginBackgroundDelegate(this);
        mHolder.loginBackgroundView.setOnClickListener(this);
    }

    private void setupLogo() {
        // A result of 0 means the drawable name was not found. So ic_logo_login is preferred,
        // ic_logo is the fallback, and if neither exists the image from the layout is kept.
        int idLogo = SCFUtils.getId("ic_logo_login", R.drawable.class);
        if (idLogo == 0) {
            idLogo = SCFUtils.getId("ic_logo", R.drawable.class);
        }

        if (idLogo != 0) {
            mHolder.ivLogo.setImageResource(idLogo);
        }
    }

    /**
     * This method will initialize the help button
     */
    private void setupHelpButton() {
        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();

        String urlSupport = configHandler.getSettings().getUrlSupport();

        // The container is always shown, but the button inside it stays as the layout defines it
        // unless a support URL exists.
        mHolder.rlHelp.setVisibility(View.VISIBLE);

        //Only show the help button when a support url is configured
        if (urlSupport != null && !urlSupport.equals("")) {
            // Example: an empty or null support URL leaves mHasSupport false, so
            // setUserInterfaceVisible and setUserInterfaceEnabled do nothing.
            mHasSupport = true;
            mHolder.btnHelp.setVisibility(View.VISIBLE);
            mHolder.btnHelp.setColorFilter(configHandler.getColorButtonFaq());
            mHolder.btnHelp.setOnClickListener(this);
        }
    }

    private void setupAnalytics() {
        //Get the statistics module from the config
        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        SCFModule statisticsModule = configHandler.getModule("module_velsazo_analytics");

        //Initialize the terra api statistics client
        Resources res = getResources();
        EnvironmentUtils utils = EnvironmentUtils.getInstance(res);

        // The environment ID from EnvironmentUtils is turned into a name before being passed to
        // the Analytics singleton along with the terra URL and client token.
        String environmentName = SCFUtils.getEnvironmentName(utils.getEnvironment());
        Analytics.getInstance().changeEnvironment(this, statisticsModule, ApiHelper.getTerraUrl(res),
                ApiHelper.getTerraClientToken(res), environmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // false leaves every item other than home unconsumed.
        return false;
    }

    /**
     * Only the help button is affected, and only when a support URL was found.
     */
    public void setUserInterfaceVisible(int visibility) {
        if (mHasSupport) {
            mHolder.btnHelp.setVisibility(visibility);
        }

        if (mHasSupport) {
            mHolder.btnHelp.setVisibility(visibility);
        }
    }

    public void setUserInterfaceEnabled(boolean enabled) {
        if (mHasSupport) {
            // Enables or disables the help button, and only when a support URL was found.
            mHolder.btnHelp.setEnabled(enabled);
        }
    }


    public void setLogoSubtitle(String text) {
        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();

        // The subtitle is hidden by default and is tinted with the same colour as the help button.
        // onBackPressed clears and hides it again.
        mHolder.tvLogoSubtitle.setVisibility(View.VISIBLE);
        mHolder.tvLogoSubtitle.setText(text);
        mHolder.tvLogoSubtitle.setTextColor(configHandler.getColorButtonFaq());
    }

    public void setLogo(int resId) {
        // The replaced logo lasts until onBackPressed calls setupLogo, which puts the resource
        // logo back.
        mHolder.ivLogo.setImageDrawable(ContextCompat.getDrawable(this, resId));
    }


    @Override
    public void onBackPressed() {
        // After the normal back handling, the subtitle and logo are reset to their defaults,
        // undoing setLogoSubtitle and setLogo.
        super.onBackPressed();

        mHolder.tvLogoSubtitle.setText("");
        mHolder.tvLogoSubtitle.setVisibility(View.GONE);

        setupLogo();
    }

    @Override
    public void onEnvironmentChange(int environment) {
        final SCFConfigHandler configHandler = SCFConfigHandler.getInstance();

        SCFTerraApi api = SCFTerraApi.getInstance();
        // HARD_FORCE is passed with the config request. Only on success is the external config
        // refreshed and then analytics re-created. That order matters because refreshAnalytics
        // reads its module from the config handler. A failure leaves the current config and
        // analytics as they were.
        api.getRequest(R.string.terra_resource_config, ForceLoad.HARD_FORCE, null, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object... args) {
                //Refresh the external config
                configHandler.refreshExternalConfig();

                //Refresh analytics
                refreshAnalytics();
            }

            @Override
            public void onFailure(String message, boolean wasProgressing) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void updateCredentials(SCFTestingCredentials credentials) {

    }

    /**
     * The resource flag takes priority over the config. When wants_mixpanel_analytics is true, a
     * bare module named "module_mixpanel_analytics" is used instead of the configured velsazo
     * module.
     */
    private void refreshAnalytics() {
        //Pick the statistics module to use
        SCFModule statisticsModule;

        // The resource flag is checked first. When it is true, the config handler is not consulted
        // at all.
        if (getResources().getBoolean(R.bool.wants_mixpanel_analytics)) {
            statisticsModule = new SCFModule();
            statisticsModule.setName("module_mixpanel_analytics");
        } else {
            SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
            statisticsModule = configHandler.getModule("module_velsazo_analytics");
        }

        //Initialize the terra api statistics client
        Resources res = getResources();
        EnvironmentUtils utils = EnvironmentUtils.getInstance(res);

        String environmentName = SCFUtils.getEnvironmentName(utils.getEnvironment());
        // Every value except the module comes from resources, so only the module choice and the
        // current environment vary between calls.
        statsClient.changeEnvironment(this, statisticsModule, ApiHelper.getTerraUrl(res),
                ApiHelper.getTerraClientToken(res), environmentName);
    }

    @Override
    public void onClick(View view) {
        // Help button taps open the support URL. Taps on the background view clear field focus in
        // the registered fragments. Any other view is ignored.
        switch (view.getId()) {
            case R.id.button_help:
                initHelp();
                break;
            case R.id.login_background_view:
                clearFocus();
                break;
            default:
                break;
        }
    }

    private void checkForMessage() {
        SCFMessaging messaging = new SCFMessaging(this);
        // Passes a fixed message type of 1 to the messaging check.
        messaging.checkForMessageWithType(1);
    }

    /**
     * Method to clear all the focus of all fields
     */
    private void clearFocus() {
        // Only fragments registered through onAttachFragment are reached.
        for (LoginFragmentListener listener : mListeners) {
            listener.clearFocus();
        }
    }

    /**
     * Opens the configured support url in a browser
     */
    private void initHelp() {
        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // Opens the configured support URL. The button that triggers this only gets its click
        // listener when that URL is non-empty.
        browserIntent.setData(Uri.parse(configHandler.getSettings().getUrlSupport()));
        startActivity(browserIntent);
    }


    @Override
    public void onBackgroundLoaded() {
        // The content is revealed only once the background has loaded, and the help button is set
        // up at the same moment.
        mHolder.llContent.setVisibility(View.VISIBLE);
        setupHelpButton();
        // The first-run flag is cleared on the first background load, so later launches no longer
        // report a first run.
        if (SCFPreferencesLocalStorage.getInstance().isFirstRun()) {
            SCFPreferencesLocalStorage.getInstance().removeFirstRun();
        }

        checkForMessage();
    }


}
