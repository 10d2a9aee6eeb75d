package com.velsazo.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permission helpers for fragments.
 */
public class SCFPermissionUtils {

    /**
     * Asks for the permissions that are not granted yet. Returns true when a request was made; the
     * answer then reaches the fragment's onRequestPermissionsResult with requestCode. Returns false
     * when all are granted already.
     */
    public static boolean checkPermissions(Fragment fragment, String[] permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        if (missing.isEmpty()) {
            return false;
        }
        fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        return true;
    }

    /**
     * True when every permission asked for was granted. An empty result means the request was
     * cancelled.
     */
    public static boolean postCheckPermissions(Context context, int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
