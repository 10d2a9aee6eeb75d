/*
 * Callback contract that hands a listener an updated SCFTestingCredentials object.
 */
package com.velsazo.framework.interfaces;

import com.velsazo.framework.authentication.SCFTestingCredentials;

public interface CredentialsListener {

    void updateCredentials(SCFTestingCredentials credential);
}
