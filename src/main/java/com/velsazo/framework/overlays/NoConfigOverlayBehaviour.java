/*
 * Behaviour for the no-config overlay: it binds no views, and its default animation state only
 * logs. initializeViews already calls startAnimation, so with the default state the fragment's
 * onViewCreated logs a second time.
 */
package com.velsazo.framework.overlays;

import android.view.View;

public class NoConfigOverlayBehaviour implements ModalOverlayStrategy {
    private ModalOverlayAnimationState animationState = new ModalOverlayHasAnimationState();

    public NoConfigOverlayBehaviour() {
    }

    @Override
    public void initializeViews(View view) {
        animationState.startAnimation();
    }

    @Override
    public void setAnimationState(ModalOverlayAnimationState animationState) {
        this.animationState = animationState;
    }

    @Override
    public ModalOverlayAnimationState getAnimationState() {
        return animationState;
    }
}
