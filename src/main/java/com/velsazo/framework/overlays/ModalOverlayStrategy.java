/*
 * Per-type overlay behaviour: binds views of an inflated layout and holds a replaceable animation
 * state.
 */
package com.velsazo.framework.overlays;

import android.view.View;

public interface ModalOverlayStrategy {
    void initializeViews(View view);
    void setAnimationState(ModalOverlayAnimationState animationState);
    ModalOverlayAnimationState getAnimationState();
}
