/*
 * Shows a medal for a result passed in the launching intent's extras under KEY_RESULT, picking the
 * medal image, toolbar title and toolbar colour from the result's badge type. onCreate sets up the
 * toolbar, reads the result and calls initViews, which hands the chosen drawable and colours to
 * setValues. On Lollipop and later setValues schedules a circular colour reveal over the toolbar;
 * on older devices it recolours the toolbar at once. Both paths end by making the content
 * container visible and starting an SCFAnimationLibrary bounce on the badge image.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsazo.framework.animation.SCFAnimationLibrary;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.mijnstucommapp.R;

/**
 * The activity for showing a badge animation for a result.
 */
public class ResultBadgeActivity extends AppCompatActivity {

    /**
     * Extra key under which the caller must store a Serializable SCFResult; onCreate reads it from
     * the intent's extras bundle.
     */
    public static final String KEY_RESULT = "key_result";
    /**
     * Milliseconds before the reveal is built. By then the toolbar has normally been measured, so
     * the width and height used for the reveal centre and radius are not zero.
     */
    private static final int ANIMATION_DELAY = 100;

    private SCFResult mResult;
    private Toolbar mToolbar;
    private Holder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results_badge);

        // Set the default toolbar.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // This app-name title is a default; initViews replaces it with the badge-specific title
        // for badge types 0 to 2.
        mToolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get the result.
        if (getIntent() != null) {
            mResult = (SCFResult) getIntent().getExtras().getSerializable(KEY_RESULT);
        }

        // Initialize the views.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so every selection counts as handled, but only the home
        // arrow does anything.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Initialize the views, set their actual values.
     */
    private void initViews() {
        // Holder's field initializers call findViewById, so it can only be built after
        // setContentView has run in onCreate.
        mHolder = new Holder();

        // Badge type -1 leaves the screen through onBackPressed; 0, 1 and 2 pick gold, green and
        // grey. Any other value sets no image and starts no transition.
        switch (mResult.getBadgeType()) {
            case -1:
                onBackPressed();
                break;
            case 0:
                mToolbar.setTitle(R.string.results_badge_gold_activity_title);
                setValues(R.drawable.ic_medal_gold, R.color.primary_color, R.color.result_gold_toolbar);
                break;
            case 1:
                mToolbar.setTitle(R.string.results_badge_green_activity_title);
                setValues(R.drawable.ic_medal_green, R.color.primary_color, R.color.result_green_toolbar);
                break;
            case 2:
                mToolbar.setTitle(R.string.results_badge_grey_activity_title);
                setValues(R.drawable.ic_medal_grey, R.color.primary_color, R.color.result_grey_toolbar);
                break;
        }

        // Elevate the image.
        ViewCompat.setElevation(mHolder.ivBadge, 5);
    }

    /**
     * All three callers pass primary_color as the start colour and a badge-specific toolbar colour
     * as the end colour.
     */
    private void setValues(int srcRes, final int animStartColor, final int animEndColor) {
        // First set the drawable.
        mHolder.ivBadge.setImageResource(srcRes);

        // Next start the animation.
        if (isAnimationPossible()) {
            startTransitionNewDevice(animStartColor, animEndColor);
        } else {
            startTransitionOldDevice(animEndColor);
        }
    }

    private void startTransitionNewDevice(final int animStartColor, final int animEndColor) {
        mHolder.revealView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateAppAndStatusBar(animStartColor, animEndColor);
            }
        }, ANIMATION_DELAY);
    }

    private boolean isAnimationPossible() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The call in startTransitionNewDevice passes animStartColor as toColor and animEndColor as
     * fromColor. So revealBackgroundView is filled with the primary colour, and the badge colour
     * grows over it on revealView.
     */
    private void animateAppAndStatusBar(final int toColor, final int fromColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Centre is the toolbar's midpoint and the radius grows from 0 to half the toolbar
            // width. For a 1080 x 168 px toolbar, the circle starts at (540, 84) and ends with
            // radius 540.
            Animator transition = ViewAnimationUtils.createCircularReveal(mHolder.revealView,
                    mToolbar.getWidth() / 2, //Center of width
                    mToolbar.getHeight() / 2, //Center of height
                    0, //Reveal starts at point
                    mToolbar.getWidth() / 2 //Contour of view
            );

            transition.setDuration(1000);

            transition.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The badge colour is applied only when the reveal starts, so revealView is
                    // not shown in that colour before the circle begins to grow.
                    mHolder.revealView.setBackgroundColor(ContextCompat.getColor(ResultBadgeActivity.this, fromColor));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The content appears only after the reveal finishes, keeping the medal hidden
                    // during the colour transition.
                    mHolder.llContent.setVisibility(View.VISIBLE);
                    // Finally start animating the medal.
                    SCFAnimationLibrary.idleSubtleBounceAnimation(0, 2000, mHolder.ivBadge).start();
                }
            });
            mHolder.revealBackgroundView.setBackgroundColor(ContextCompat.getColor(this, toColor));
            transition.setStartDelay(200);
            // This replaces the 1000 ms set above, so the reveal starts 200 ms after start() and
            // then runs for 125 ms. Counting the 100 ms post delay, it begins about 300 ms after
            // setValues.
            transition.setDuration(125);
            transition.start();
            mHolder.revealView.setVisibility(View.VISIBLE);
        }
    }

    private void startTransitionOldDevice(int animEndColor) {
        // Older devices have no reveal: the end colour goes straight onto the toolbar, and the
        // reveal views are never touched.
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, animEndColor));
        mHolder.llContent.setVisibility(View.VISIBLE);

        // Finally start animating the medal.
        SCFAnimationLibrary.idleSubtleBounceAnimation(0, 2000, mHolder.ivBadge).start();
    }

    /**
     * Wrapper for references of views, for quick access and code readability.
     */
    private class Holder {
        LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_badge_content);
        ImageView ivBadge = (ImageView) findViewById(R.id.iv_result_badge);
        View revealView = findViewById(R.id.reveal);
        View revealBackgroundView = findViewById(R.id.revealBackground);
    }
}
