package com.velsazo.framework.animation;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Runs its animations one after another or all at once, after its own delay; each member still
 * waits its own delay on top.
 */
public class SCFAnimationSet {
    private ArrayList<SCFAnimation> mAnimations;
    private SCFAnimationListener mAnimationListener;
    private int mDelay;

    /**
     * Constructor
     */
    public SCFAnimationSet() {
        mAnimations = new ArrayList<SCFAnimation>();
    }

    /**
     * Add an animation to the list
     * @param animation the animation to add
     * @return self object for method call chaining
     */
    public SCFAnimationSet addAnimation(SCFAnimation animation) {
        mAnimations.add(animation);
        return this;
    }

    /**
     * Set the delay to begin the animation
     * @param delay the amount of time to wait before beginning
     * @return self object for method call chaining
     */
    public SCFAnimationSet setStartDelay(int delay) {
        mDelay = delay;
        return this;
    }

    /**
     * Add a listener to receive all events of the set
     * @param listener the listener for events
     * @return self object for method call chaining
     */
    public SCFAnimationSet addAnimationListener(SCFAnimationListener listener) {
        mAnimationListener = listener;
        return this;
    }

    public void removeAnimationListener() {
        mAnimationListener = null;
    }

    /**
     * Stop everything in animation set.
     */
    public void cancel() {
        //Because of the delayed feature, not sure if we can get our hands on all views that are currently animating or not
        //Best is to  clear the set and remove/leave it to the garbage collector
        mAnimations.clear();
        // Animations already started or pending keep running. A running sequence then finds its
        // next index past the now-empty list and reports onAnimationEnd as well.
        if (mAnimationListener != null) {
            mAnimationListener.onAnimationCancel();
        }
    }

    /**
     * Attempt to start all animations. End state will be last animation.
     */
    public void startSequence() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Started before onAnimationStart is sent, so an empty set reports end before
                // start.
                startNextAnimation(0);
                if (mAnimationListener != null)
                    mAnimationListener.onAnimationStart();
            }
        }, mDelay);
    }

    /**
     * Attempt to run all animations simultaneously.
     * Note: keep in mind we cannot guarantee which animation will finish last, so the final
     * end state may not be consistent every time. It depends on the settings of the animations.
     */
    public void startSimultaneous() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startSimultaneousAnimations(0);
                if (mAnimationListener != null)
                    mAnimationListener.onAnimationStart();
            }
        }, mDelay);
    }

    /**
     * Start the next animation
     * @param index the next index to reference (increment by one prior to calling)
     */
    private void startNextAnimation(final int index) {
        if (index < mAnimations.size()) {
            SCFAnimation anim = mAnimations.get(index);
            // Overwrites any listener the caller put on this member. Each end starts the next
            // index; a member that never ends, such as the infinite bounce, stops the chain.
            anim.setAnimationListener(new SCFAnimationListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    startNextAnimation(index + 1);
                }

                @Override
                public void onAnimationRepeat() {
                }

                @Override
                public void onAnimationCancel() {
                }
            }).start();
        } else {
            //end of the set
            if (mAnimationListener != null)
                mAnimationListener.onAnimationEnd();
        }
    }

    /**
     * Start all animations in simultaneous mode
     * @param index the next index to reference (increment by one prior to calling)
     */
    private void startSimultaneousAnimations(final int index) {
        if (index < mAnimations.size()) {
            SCFAnimation anim = mAnimations.get(index);
            // Only the last member reports the set's end; with an empty list no end event is ever
            // sent.
            if ((mAnimations.size()-1) == index) {
                anim.setAnimationListener(new SCFAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (mAnimationListener != null)
                            mAnimationListener.onAnimationEnd();
                    }

                    @Override
                    public void onAnimationRepeat() {

                    }

                    @Override
                    public void onAnimationCancel() {

                    }
                });
                anim.start();
            } else {
                // Earlier members keep whatever listener they already had.
                anim.start();
                startSimultaneousAnimations(index + 1); //immediately start the next animation
            }
        }
    }
}
