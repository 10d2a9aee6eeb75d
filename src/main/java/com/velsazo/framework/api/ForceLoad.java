package com.velsazo.framework.api;

/**
 * DONT_FORCE serves the stored copy while the cache interval holds.
 */
public class ForceLoad {
    public static final int DONT_FORCE = 0;
    public static final int SOFT_FORCE = 1;  /*skips the cache unless the last request is still within the manual refresh interval*/
    public static final int HARD_FORCE = 2; /*always requests from the network when it is available*/
}
