package com.velsazo.framework.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Wraps exactly one of four animation kinds, chosen by the constructor, and forwards its callbacks
 * to a single replaceable SCFAnimationListener. start and cancel test the fields in a fixed order.
 */
public class SCFAnimation {
    private AnimatorSet mAnimatorSet;
    private SCFAnimationListener mAnimationListener;
    private Animation mAnimation;
    private Animator mAnimator;
    private YoYo.AnimationComposer mAnimationComposer;
    private int mDelay;
    private View mView;
    private Handler mHandler;
    private Runnable mPendingStart;

    /**
     * Create a YoYo animation object
     * @param animator YoYo animation object
     * @param delay delay value for the animation
     * @param view view this animation will be applied to
     */
    public SCFAnimation(YoYo.AnimationComposer animator, int delay, View view) {
        mAnimationComposer = animator;
        mView = view;
        mDelay = delay;

        // The YoYo composer takes nineoldandroids listener types, not the platform Animator ones.
        mAnimationComposer.withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                callOnStart();
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                callOnEnd();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                callOnCancel();
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                callOnRepeat();
            }
        });
    }

    /**
     * Create an AnimatorSet animation object
     * @param animator AnimatorSet animation object
     * @param delay delay value for the animation
     * @param view view this animation will be applied to
     */
    public SCFAnimation(AnimatorSet animator, int delay, View view) {
        mAnimatorSet = animator;
        mDelay = delay;
        mView = view;

        // Registered once; it forwards through mAnimationListener, so swapping that listener later
        // needs no re-registration.
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                callOnStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callOnEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                callOnCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                callOnRepeat();
            }
        });
    }

    /**
     * Create an Animator object
     * @param animator Animator object
     * @param delay delay value for the animation
     * @param view view this animation will be applied to
     */
    public SCFAnimation(Animator animator, int delay, View view) {
        mAnimator = animator;
        mDelay = delay;
        mView = view;

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                callOnStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callOnEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                callOnCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                callOnRepeat();
            }
        });
    }

    /**
     * Create an Animation object
     * @param animation Animation object
     * @param delay delay value for the animation
     * @param view view this animation will be applied to
     */
    public SCFAnimation(Animation animation, int delay, View view) {
        mAnimation = animation;
        mView = view;
        mDelay = delay;

        // This replaces any listener already on the Animation. Animation has no cancel callback,
        // so callOnCancel never fires for this kind.
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                callOnStart();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callOnEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                callOnRepeat();
            }
        });
    }

    /**
     * Set the animation listener, receive events of animation for caller
     * @param listener the listener to receive the events
     */
    public SCFAnimation setAnimationListener(SCFAnimationListener listener) {
        // Replaces any previous listener; SCFAnimationSet overwrites it when it runs a sequence.
        this.mAnimationListener = listener;
        return this;
    }

    /**
     * Remove the listener
     */
    public void removeAnimationListener() {
        mAnimationListener = null;
    }

    /**
     * Start the animation
     * @return true for success, false for failure
     */
    public boolean start() {
        // The delay is waited out on a Handler bound to the calling thread's Looper, so start must
        // run on a thread that has one, normally the UI thread. true means the start was
        // scheduled, not that it ran; false only when no animation object is held.
        if (mAnimationComposer != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAnimationComposer.playOn(mView);
                    // The view is shown only when the delayed start runs, not at the call.
                    mView.setVisibility(View.VISIBLE);
                }
            }, mDelay);
            return true;
        }else if (mAnimatorSet != null) {
            mHandler = new Handler();
            mPendingStart = new Runnable() {
                @Override
                public void run() {
                    mAnimatorSet.start();
                    mView.setVisibility(View.VISIBLE);
                }
            };
            mHandler.postDelayed(mPendingStart, mDelay);
            return true;
        } else if (mAnimator != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAnimator.start();
                    mView.setVisibility(View.VISIBLE);
                }
            }, mDelay);
            return true;
        } else if (mAnimation != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mView.startAnimation(mAnimation);
                    mView.setVisibility(View.VISIBLE);
                }
            }, mDelay);
            return true;
        }
        return false;
    }

    /**
     * Cancel the animation
     * @return true if successful, false if fail
     */
    public boolean cancel() {
        // The composer and view Animation kinds return false without stopping anything.
        if (mAnimationComposer != null) {
            return false;
        }
        else if (mAnimatorSet != null) {
            // A start still pending in the Handler is removed, so cancelling during the delay
            // prevents the later start.
            if (mHandler != null && mPendingStart != null) {
                mHandler.removeCallbacks(mPendingStart);
            }
            mAnimatorSet.cancel();
            return true;
        } else if (mAnimator != null) {
            mAnimator.cancel();
            return true;
        } else if (mAnimation != null) {
            // Animation objects are not cancelled here
            return false;
        }
        return false;
    }

    /**
     * Call the callbacks for the animation start
     */
    private void callOnStart() {
        // Events arriving after removeAnimationListener are dropped.
        if (mAnimationListener != null)
            mAnimationListener.onAnimationStart();
    }

    /**
     * Call the callbacks for the animation end
     */
    private void callOnEnd() {
        if (mAnimationListener != null)
            mAnimationListener.onAnimationEnd();
    }

    /**
     * Call the callbacks for the animation repeat
     */
    private void callOnRepeat() {
        if (mAnimationListener != null)
            mAnimationListener.onAnimationRepeat();
    }

    /**
     * Call the callbacks for the animation cancel
     */
    private void callOnCancel() {
        if (mAnimationListener != null)
            mAnimationListener.onAnimationCancel();
    }
}
