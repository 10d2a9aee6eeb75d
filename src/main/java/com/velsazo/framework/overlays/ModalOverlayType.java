/*
 * Overlay kinds; the fragment stores the name as a string and restores it via valueOf.
 */
package com.velsazo.framework.overlays;

public enum ModalOverlayType {
    NO_INTERNET,
    NO_CONFIG,
    FORCED_UPDATE
}
