/*
 * Loads fonts from the assets fonts folder and caches each one in a static Hashtable keyed by file
 * name, shared by all three lookups for the life of the process. getFromString and getFromName
 * behave the same; getFromResourceId first reads the file name from a string resource and returns
 * Typeface.DEFAULT instead of null when loading fails.
 */
package com.velsazo.framework.config;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class SCFFontCache {

    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface getFromString(String name, Context context) {
        // Hashtable does not accept null keys, so name must not be null.
        Typeface tf = fontCache.get(name);

        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            }
            catch (Exception e) {
                return null;
            }
            // Only successful loads are stored, so a name that fails to load is attempted again on
            // every call.
            fontCache.put(name, tf);
        }
        else if (!fontCache.containsKey(name)){
            return Typeface.DEFAULT;
        }

        return tf;
    }

    public static Typeface getFromResourceId(int resourceId, Context context) {
        // This resource lookup sits outside the try, so an unknown resource id is not turned into
        // the default typeface.
        String name = context.getResources().getString(resourceId);
        Typeface tf = fontCache.get(name);

        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            }
            catch (Exception e) {
                e.printStackTrace();
                return Typeface.DEFAULT;
            }
            fontCache.put(name, tf);
        }
        else if (!fontCache.containsKey(name)){
            return Typeface.DEFAULT;
        }
        return tf;
    }

    public static Typeface getFromName(String name, Context context) {
        Typeface tf = fontCache.get(name);

        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            }
            catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        else if (!fontCache.containsKey(name)){
            return Typeface.DEFAULT;
        }

        return tf;
    }
}
