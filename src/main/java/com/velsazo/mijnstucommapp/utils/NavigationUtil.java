/*
 * Starts activities from the application context, so callers do not need an Activity reference.
 */
package com.velsazo.mijnstucommapp.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velsazo.mijnstucommapp.VelsazoApplication;

public class NavigationUtil {

    public static void startActivity(Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(getContext(), activity);
        // A non-Activity context can only start an activity in a new task, which is why both
        // overloads add this flag before starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);

        getContext().startActivity(intent);
    }

    private static Context getContext() {
        return VelsazoApplication.getAppContext();
    }

    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

}
