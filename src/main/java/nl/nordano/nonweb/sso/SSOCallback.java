/*
 * Receives a sign-on result: a Credential on success, or an error string on failure.
 */
package nl.nordano.nonweb.sso;

import nl.nordano.nonweb.sso.data.Credential;

public interface SSOCallback {

    void success(Credential credential);

    void failure(String error);

}
