/*
 * Fills the login screen background in one of several modes, chosen by the login_background_type
 * string resource. The background is built each time the view is attached and torn down when it is
 * detached. The slider and static modes add a full-size ImageView, then schedule a Handler
 * callback. That callback tells the optional delegate the background has loaded and, for the
 * slider, freezes the display on its last frame. The delegate is read only when the callback
 * fires, so it can be set after attachment as long as that happens before the delay ends.
 */
package com.velsazo.mijnstucommapp.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

public class LoginBackgroundView extends LinearLayout {

    private LoginBackgroundDelegate mDelegate;

    private Handler mHandler;

    public LoginBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoginBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginBackgroundView(Context context) {
        super(context);
    }

    // region Lifecycle events
    private void setBackground() {
        if (isInEditMode()) return;

        String type = getResources().getString(R.string.login_background_type);

        // A type that matches none of the cases adds nothing and never calls the delegate.
        switch (type) {
            case BACKGROUND_TYPE_SLIDER:
                setImageSlider();
                break;
            case BACKGROUND_TYPE_VIDEO:
                setVideoBackground();
                break;
            case BACKGROUND_TYPE_STATIC_IMAGE:
                setStaticBackground();
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setBackground();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending delayed callbacks are cleared so the delegate is not called, and no views are
        // rebuilt, after the view has left the window; only the handler from the latest
        // callDelegateInMs call is reached here.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        // Views are removed so that a later reattach, which calls setBackground again, starts from
        // an empty layout instead of stacking images.
        removeAllViews();
    }

    private void finishDisplayedView(View view) {
        if (view instanceof ImageView) {
            ImageView currentImageView = (ImageView) view;

            // Only the slider view has an AnimationDrawable background; the static mode sets an
            // image drawable or a background color, so this step does nothing for it.
            if (currentImageView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) currentImageView.getBackground();

                animationDrawable.stop();

                // The frame is captured before removeAllViews. For example, a four-frame slider
                // shows frame index 3 as a still image from then on.
                Drawable lastFrame = animationDrawable.getFrame(animationDrawable.getNumberOfFrames() - 1);

                // remove all views
                this.removeAllViews();

                // add the view with the last image
                ImageView newImageView = newImageView();
                newImageView.setImageDrawable(lastFrame);
                this.addView(newImageView);
            }
        }
    }

    // endregion

    // region Public helper functions

    public void setLoginBackgroundDelegate(LoginBackgroundDelegate delegate) {
        mDelegate = delegate;
    }

    public void removeLoginBackgroundDelegate() {
        mDelegate = null;
    }
    // endregion

    // region Private helper functions
    private void setImageSlider() {
        int resourceId = getResources().getIdentifier("slider_images", "drawable", getContext().getPackageName());

        // Without a slider_images drawable, nothing is added and the delegate is never called.
        if (resourceId == 0) return;

        // create and set imageview
        ImageView imageView = newImageView();
        this.addView(imageView);

        // set resource as background
        imageView.setBackgroundResource(resourceId);

        // get drawable from imageView (AnimationDrawable)
        AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();

        // set fade duration between frames
        drawable.setExitFadeDuration(500);

        // select first frame and hide
        drawable.selectDrawable(0);
        drawable.setVisible(false, false);

        // start animation
        drawable.start();

        // get the total times
        int totalAnimationDuration = 0;

        // The per-frame durations are summed. For example, three frames of 2000 ms give 6000 ms
        // before the delegate fires and the last frame is frozen.
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            totalAnimationDuration += drawable.getDuration(i);
        }

        // let delegate know that the background is loaded
        callDelegateInMs(totalAnimationDuration, imageView);
    }

    private void setStaticBackground() {
        int resourceId = getResources().getIdentifier("ic_login_background", "drawable", getContext().getPackageName());

        // create and set imageview
        ImageView imageView = newImageView();

        if (resourceId != 0){
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), resourceId));
        } else {
            // Without an ic_login_background drawable, the view is filled with the launch screen
            // color instead.
            imageView.setBackgroundColor(SCFConfigHandler.getInstance().getColorLaunchScreen());
        }

        this.addView(imageView);

        // let delegate know that the background is loaded
        callDelegateInMs(STATIC_BACKGROUND_TRANSITION_TIME_IN_MS, imageView);
    }

    private void setVideoBackground() {
    }

    private ImageView newImageView() {
        ImageView imageView = new ImageView(getContext());
        // LayoutParams here resolves to LinearLayout.LayoutParams, so the image fills the whole
        // view.
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return imageView;
    }

    private void callDelegateInMs(int ms, final View view) {
        // Each call replaces the previous handler reference, and the new Handler is bound to the
        // looper of the calling thread, which is the UI thread when this runs from
        // onAttachedToWindow.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null ) mDelegate.onBackgroundLoaded();

                // The view is the ImageView created for the current mode, passed in so the freeze
                // step can inspect its background.
                finishDisplayedView(view);
            }
        }, ms);
    }
    // endregion

    public interface LoginBackgroundDelegate {
        void onBackgroundLoaded();
    }

    public final static String BACKGROUND_TYPE_VIDEO = "video";
    public final static String BACKGROUND_TYPE_STATIC_IMAGE = "static";
    public final static String BACKGROUND_TYPE_SLIDER = "slider";

    /**
     * This is the delay in the static mode before the delegate is told the background has loaded.
     */
    private final static int STATIC_BACKGROUND_TRANSITION_TIME_IN_MS = 1000;

}
