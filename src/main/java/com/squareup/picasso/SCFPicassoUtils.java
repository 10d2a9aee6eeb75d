package com.squareup.picasso;

/**
 * Wrapper class for the Picasso library
 */
public class SCFPicassoUtils {

    /**
     * Clears the cache for Square's library
     */
    public static void clearCache(Picasso picasso) {
        // Sits in Picasso's package so it can reach the cache field.
        picasso.cache.clear();
    }
}
