/*
 * Maps the active environment number from EnvironmentUtils to the matching string resource for two
 * backends, explorer and terra, each of which needs a base URL and a client token. All four
 * getters follow one pattern: 0 picks the test resource, 1 the acceptance resource, 2 the
 * production resource, and any other value falls back to test. EnvironmentUtils.setTestEnvironment
 * calls these getters to push new values into the API singletons, so a new environment number
 * needs a case in every getter here.
 */
package com.velsazo.mijnstucommapp.utils;

import android.content.res.Resources;

import com.velsazo.mijnstucommapp.R;

public class ApiHelper {

    // environment: 0 = test, 1 = acceptance, 2 = production
    public static String getExplorerUrl(Resources resources) {
        // The environment is read again on every call, so a switch made at runtime through
        // EnvironmentUtils shows up on the next lookup.
        switch (EnvironmentUtils.getInstance(resources).getEnvironment()) {
            case 0:
                return resources.getString(R.string.explorer_url_test);
            case 1:
                return resources.getString(R.string.explorer_url_acc);
            case 2:
                return resources.getString(R.string.explorer_url);
            default:
                // Unknown values such as 3 or -1 resolve to test, not production.
                return resources.getString(R.string.explorer_url_test);
        }
    }

    public static String getExplorerClientToken(Resources resources) {
        switch (EnvironmentUtils.getInstance(resources).getEnvironment()) {
            case 0:
                return resources.getString(R.string.explorer_token_test);
            case 1:
                return resources.getString(R.string.explorer_token_acc);
            case 2:
                return resources.getString(R.string.explorer_token);
            default:
                return resources.getString(R.string.explorer_token_test);
        }
    }

    public static String getTerraUrl(Resources resources) {
        switch (EnvironmentUtils.getInstance(resources).getEnvironment()) {
            case 0:
                return resources.getString(R.string.terra_url_test);
            case 1:
                return resources.getString(R.string.terra_url_acc);
            case 2:
                return resources.getString(R.string.terra_url);
            default:
                return resources.getString(R.string.terra_url_test);
        }
    }

    public static String getTerraClientToken(Resources resources) {
        switch (EnvironmentUtils.getInstance(resources).getEnvironment()) {
            case 0:
                return resources.getString(R.string.terra_token_test);
            case 1:
                return resources.getString(R.string.terra_token_acc);
            case 2:
                return resources.getString(R.string.terra_token);
            default:
                return resources.getString(R.string.terra_token_test);
        }
    }

}
