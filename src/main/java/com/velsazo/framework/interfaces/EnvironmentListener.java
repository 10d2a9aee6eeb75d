/*
 * Callback that notifies a listener of a new environment, passed as an int.
 */
package com.velsazo.framework.interfaces;

public interface EnvironmentListener {

    void onEnvironmentChange(int environment);
}
