/*
 * Builds SCFAnimation objects for a view: fade-in and slide-up through YoYo composers, an endless
 * vertical bob through a TranslateAnimation, and scale pop-in and pulse effects through
 * ValueAnimators chained in an AnimatorSet. Each factory only configures; nothing moves until the
 * caller runs start() on the result, which waits startDelay milliseconds on a Handler and then
 * plays and makes the view VISIBLE.
 */
package com.velsazo.framework.animation;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class SCFAnimationLibrary {

    public static SCFAnimation fadeInAnimation(int startDelay, int duration, View subject) {
        // The composer delay is 0 because startDelay is already applied by SCFAnimation's Handler
        // post; a nonzero value here would make the view wait a second time after playOn.
        YoYo.AnimationComposer animator = YoYo.with(Techniques.FadeIn)
                .duration(duration)
                .delay(0);

        SCFAnimation animation = new SCFAnimation(animator, startDelay, subject);
        return animation;
    }

    public static SCFAnimation slideInUpAnimation(int startDelay, int duration, View subject) {
        YoYo.AnimationComposer animator = YoYo.with(Techniques.SlideInUp)
                .duration(duration)
                .delay(0);
        SCFAnimation animation = new SCFAnimation(animator, startDelay, subject);
        return animation;
    }

    public static SCFAnimation idleSubtleBounceAnimation(int startDelay, int duration, View subject) {

        // With this constructor the view moves 20 pixels down on Y from where it is; INFINITE with
        // REVERSE plays each pass backwards, so it bobs down and up without ending. onAnimationEnd
        // therefore does not arrive, and an SCFAnimationSet sequence never goes past this
        // animation.
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 20.0F);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setRepeatCount(TranslateAnimation.INFINITE);
        animation.setRepeatMode(TranslateAnimation.REVERSE);


        SCFAnimation animObj = new SCFAnimation(animation, startDelay, subject);
        return animObj;
    }

    public static SCFAnimation appearAnimation(int startDelay, int duration, final View view) {
        // The scale is set to 0 when the object is built, not when it starts, so the view stays
        // collapsed through the whole startDelay and until start() is called.
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);

        AnimatorSet animator = new AnimatorSet();
        // Three steps split the duration 40/30/30: overshoot to 1.1, shrink to 0.9, then settle at
        // 1.0. With duration 1000 that is 400, 300 and 300 ms; the int casts truncate, so 999
        // gives 399, 299 and 299.
        ValueAnimator animation1 = ValueAnimator.ofFloat(0.0f, 1.1f);
        animation1.setDuration((int)(duration*.4));
        animation1.setInterpolator(new BounceInterpolator());
        // Each step writes the same value to both axes, so the view scales uniformly around its
        // pivot.
        animation1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setScaleY(value);
                view.setScaleX(value);
            }
        });

        ValueAnimator animation2 = ValueAnimator.ofFloat(1.1f, 0.9f);
        animation2.setDuration((int)(duration*.3));
        animation2.setInterpolator(new BounceInterpolator());
        animation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setScaleY(value);
                view.setScaleX(value);
            }
        });

        ValueAnimator animation3 = ValueAnimator.ofFloat(0.9f, 1.0f);
        animation3.setDuration((int)(duration*.3));
        animation3.setInterpolator(new BounceInterpolator());
        animation3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setScaleY(value);
                view.setScaleX(value);
            }
        });

        // play/after runs the three steps back to back; SCFAnimation listens on the AnimatorSet,
        // so callers get one start and one end event for the whole chain.
        animator.play(animation1);
        animator.play(animation2).after(animation1);
        animator.play(animation3).after(animation2);
        SCFAnimation animation = new SCFAnimation(animator, startDelay, view);
        return animation;
    }

    public static SCFAnimation bounceAnimation(int startDelay, int duration, final View view) {
        // The scale is zeroed although the first step begins at 1.0, so the view is collapsed
        // during startDelay and jumps to full size when the first step starts.
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);

        AnimatorSet animator = new AnimatorSet();
        // Four steps of 30% each pulse 1.0 to 1.1 and back twice, so the total is 120% of
        // duration: with duration 1000, four 300 ms steps take 1200 ms.
        ValueAnimator animation1 = ValueAnimator.ofFloat(1.0f, 1.1f);
        animation1.setDuration((int)(duration*.3));
        animation1.setInterpolator(new BounceInterpolator());
        animation1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setScaleY(value);
                view.setScaleX(value);
            }
        });

        ValueAnimator animation2 = ValueAnimator.ofFloat(1.1f, 1.0f);
        animation2.setDuration((int)(duration*.3));
        animation2.setInterpolator(new BounceInterpolator());
        animation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setScaleY(value);
                view.setScaleX(value);
            }
        });

        ValueAnimator animation3 = ValueAnimator.ofFloat(1.0f, 1.1f);
        animation3.setDuration((int)(duration*.3));
        animation3.setInterpolator(new BounceInterpolator());
        animation3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setScaleY(value);
                view.setScaleX(value);
            }
        });

        ValueAnimator animation4 = ValueAnimator.ofFloat(1.1f, 1.0f);
        animation4.setDuration((int)(duration*.3)); //View in fourth position so 3/10s of duration
        animation4.setInterpolator(new BounceInterpolator());
        animation4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setScaleY(value);
                view.setScaleX(value);
            }
        });

        // Each step starts only after the previous one ends, so the pulses never overlap.
        animator.play(animation1);
        animator.play(animation2).after(animation1);
        animator.play(animation3).after(animation2);
        animator.play(animation4).after(animation3);
        SCFAnimation animation = new SCFAnimation(animator, startDelay, view);
        return animation;
    }
}
