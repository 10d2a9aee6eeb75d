/*
 * Key strings under which a page id and its root page id are stored.
 */
package com.velsazo.framework.constants.serialization;

public class SCFSerializationConstants {

    public static final String KEY_PAGE_ROOT_ID = "page_root_id";
    public static final String KEY_PAGE_ID = "page_id";
}
