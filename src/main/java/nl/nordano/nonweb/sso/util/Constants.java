/*
 * Holds query-string pieces: keys ending in "=" need a value appended, and PARAM_AND joins pairs.
 */
package nl.nordano.nonweb.sso.util;

public final class Constants {
    public static final String CLIENT_ID = "client_id=";
    /**
     * A complete pair, so nothing is appended to it.
     */
    public static final String RESPONSE_TYPE = "response_type=token";
    public static final String SCOPE = "scope=authorize";
    public static final String STATE = "state=";
    public static final String PARAM_AND = "&";
}
