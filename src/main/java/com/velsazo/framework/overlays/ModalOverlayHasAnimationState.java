/*
 * Animation state whose start only logs a message and whose stop does nothing;
 * NoConfigOverlayBehaviour uses it by default.
 */
package com.velsazo.framework.overlays;

import android.util.Log;

public class ModalOverlayHasAnimationState implements ModalOverlayAnimationState {
    @Override
    public void startAnimation() {
        Log.i("AnimationState", "Just executed the animation");
    }

    @Override
    public void stopAnimation() {
        //do nothing
    }
}
