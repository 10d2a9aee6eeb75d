/*
 * Shared general constants: a -1 sentinel for a missing integer, distinct request codes for
 * location and calendar insert or delete, a package name and a 15-minute value.
 */
package com.velsazo.framework.constants.general;

public class SCFConstants {

    /**
     * StudyProgramDropDownAdapter compares its last clicked position with this to mean no row has
     * been clicked yet.
     */
    public static final int INTEGER_NOT_FOUND = -1;

    public static final int REQUEST_CODE_LOCATION = 0;
    public static final int REQUEST_CODE_INSERT_CALENDAR = 1;
    public static final int REQUEST_CODE_DELETE_CALENDAR = 2;
    public static final String NS_PACKAGE_NAME = "nl.ns.android.activity";

    public static final int PUBLIC_TRANSPORT_SUBSTRACT_MINUTES = 15;
}
