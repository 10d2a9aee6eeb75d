/*
 * Animation state whose start only logs a message and whose stop does nothing;
 * NoInternetOverlayBehaviour uses it by default.
 */
package com.velsazo.framework.overlays;

import android.util.Log;

public class ModalOverlayHasNoAnimationState implements ModalOverlayAnimationState {
    @Override
    public void startAnimation() {
        Log.i("AnimationState", "The view won't execute an animation");
    }

    @Override
    public void stopAnimation() {
        //do nothing
    }
}
