package com.velsazo.mijnstucommapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velsazo.mijnstucommapp.VelsazoApplication;

/**
 * Reads the installed app's version from the package manager. It needs no Context of its own and
 * uses the application context, so it only works after VelsazoApplication.onCreate.
 */
public class PackageInfoUtil {

    /**
     * @return the manifest's versionName, such as "1.12.2", or null when the package is not found
     */
    public static String getBuildConfigVersionName() {
        Context context = VelsazoApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
