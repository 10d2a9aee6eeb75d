/*
 * Start/stop contract that the fragment calls once the overlay view exists.
 */
package com.velsazo.framework.overlays;

public interface ModalOverlayAnimationState {
    void startAnimation();
    void stopAnimation();
}
