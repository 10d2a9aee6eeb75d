/*
 * Decides which backend environment the app talks to and keeps the API singletons in step with it.
 * getEnvironment returns the fixed value from the development_type resource, unless that value is
 * 0, in which case it returns the choice stored in preferences. setTestEnvironment stores a new
 * choice and then points the explorer and terra APIs at it through ApiHelper. getTestCredentials
 * builds login details for the stored choice.
 */
package com.velsazo.mijnstucommapp.utils;

import android.content.res.Resources;

import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.authentication.SCFTestingCredentials;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;

public class EnvironmentUtils {

    private static EnvironmentUtils mInstance;
    private Resources mResources;

    /**
     * The singleton is created lazily, and only the Resources passed on the first call are kept;
     * later arguments are ignored.
     */
    public static synchronized EnvironmentUtils getInstance(Resources resources) {
        if (mInstance == null) mInstance = new EnvironmentUtils(resources);

        return mInstance;
    }

    private EnvironmentUtils(Resources resources) {
        mResources = resources;
    }

    public int getEnvironment() {
        int environmentType = mResources.getInteger(R.integer.development_type);

        // 0 means development: use the environment chosen at runtime
        if (environmentType != 0) return environmentType;

        return getTestEnvironment();
    }

    public void setTestEnvironment(int environmentType) {
        // save it in the sharedPreferences
        SCFPreferencesLocalStorage.getInstance().storeTestEnvironment(environmentType);

        // update the api urls and tokens
        SCFExplorerApi.getInstance().setEnvironment(ApiHelper.getExplorerUrl(mResources), ApiHelper.getExplorerClientToken(mResources));
        SCFTerraApi.getInstance().setEnvironment(ApiHelper.getTerraUrl(mResources), ApiHelper.getTerraClientToken(mResources));
    }

    private int getTestEnvironment() {
        return SCFPreferencesLocalStorage.getInstance().getTestEnvironment();
    }

    public SCFTestingCredentials getTestCredentials () {
        SCFTestingCredentials credentials = new SCFTestingCredentials();

        // This uses the stored choice directly rather than getEnvironment, so the fixed
        // development_type resource does not affect which credentials are built.
        switch (getTestEnvironment()) {
            case 0:
                credentials.setAccesstoken(mResources.getString(R.string.test_access_token));
                credentials.setUsername(mResources.getString(R.string.test_username));
                credentials.setPassword(mResources.getString(R.string.test_password));
                break;
            case 1:
                credentials.setAccesstoken(mResources.getString(R.string.acc_access_token));
                credentials.setUsername(mResources.getString(R.string.acc_username));
                credentials.setPassword(mResources.getString(R.string.acc_password));
                break;
            // This case covers 2 and any other stored value, so an unknown number gets production
            // credentials here, while ApiHelper falls back to test for the same number.
            default:
                credentials.setAccesstoken(mResources.getString(R.string.prod_access_token));
                credentials.setUsername(mResources.getString(R.string.prod_username));
                credentials.setPassword(mResources.getString(R.string.prod_password));
        }


        return credentials;
    }

}
