/*
 * A small stand-in for the Fabric library, which is not served by any registry; only the members
 * this app calls.
 */
package io.fabric.sdk.android;

/**
 * A part that Fabric starts, such as the crash reporter.
 */
public interface Kit {
}
