/*
 * Receives start, end, repeat and cancel events with no animation object passed.
 */
package com.velsazo.framework.animation;

public interface SCFAnimationListener {
    void onAnimationStart();

    void onAnimationEnd();

    void onAnimationRepeat();

    void onAnimationCancel();
}
