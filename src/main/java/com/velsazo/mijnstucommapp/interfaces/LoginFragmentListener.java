/*
 * Callback contract with one method asking the implementer to clear focus.
 */
package com.velsazo.mijnstucommapp.interfaces;

public interface LoginFragmentListener {
    void clearFocus();
}
