/*
 * Behaviour for the no-internet overlay, and also the fallback the strategy factory uses for
 * unknown types. initializeViews looks up the container, the top and bottom images, and the title
 * and description texts in the inflated layout and keeps them in fields. The default animation
 * state only logs, and it is started here and then again by the fragment once the view is created.
 */
package com.velsazo.framework.overlays;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsazo.framework.R;

public class NoInternetOverlayBehaviour implements ModalOverlayStrategy {
    private TextView tvTitle;
    private TextView tvDescription;

    private ImageView ivTop;
    private ImageView ivBottom;

    private LinearLayout container;

    private ModalOverlayAnimationState animationState = new ModalOverlayHasNoAnimationState();

    @Override
    public void initializeViews(View view) {
        container = (LinearLayout)view.findViewById(R.id.ll_overlay);
        ivTop = (ImageView)view.findViewById(R.id.iv_dialog_top);
        ivBottom = (ImageView)view.findViewById(R.id.iv_dialog_bottom);
        tvTitle = (TextView)view.findViewById(R.id.tv_dialog_title);
        tvDescription = (TextView)view.findViewById(R.id.tv_dialog_description);

        // Runs whichever state is current at inflation time; a state set later through
        // setAnimationState only affects the fragment's later start call.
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
