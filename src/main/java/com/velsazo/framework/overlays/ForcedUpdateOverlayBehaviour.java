/*
 * Drives the forced-update overlay: after the fragment inflates the layout, initializeViews loads
 * a rotate animation for each of two gear icons and one pulse animation for two lightning icons,
 * and wires the install button to open the app's store page. The class is its own default
 * animation state, so the fragment's onViewCreated call to getAnimationState().startAnimation()
 * starts these animations. startAnimation needs initializeViews to have run first, because that is
 * where the views and animations are assigned.
 */
package com.velsazo.framework.overlays;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.velsazo.framework.R;

public class ForcedUpdateOverlayBehaviour implements ModalOverlayStrategy, ModalOverlayAnimationState, View.OnClickListener {
    private Button btnInstallUpdate;

    private ImageView ivGearRight;
    private ImageView ivGearLeft;

    private ImageView ivLightningLeft;
    private ImageView ivLightningRight;

    private Animation leftGearAnimation;
    private Animation rightGearAnimation;

    private Animation pulseAnimation;
    /**
     * Defaults to this object so the gear and pulse animations run when the fragment starts the
     * state; replacing it through setAnimationState means the fragment starts the new state
     * instead.
     */
    private ModalOverlayAnimationState animationState = this;

    public ForcedUpdateOverlayBehaviour() {
    }

    @Override
    public void initializeViews(View view) {
        //Initialize animation for gear icon
        leftGearAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate);
        leftGearAnimation.setStartOffset(500);
        rightGearAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate);
        // The right gear starts at 1.65 times the left gear's offset, and its duration is cut by
        // the gap so both end together: with offset 500 and duration D, the right gear starts at
        // 825 and runs D - 325, ending at 500 + D.
        rightGearAnimation.setStartOffset((long)(leftGearAnimation.getStartOffset() * 1.65));
        rightGearAnimation.setDuration(leftGearAnimation.getStartOffset() + leftGearAnimation.getDuration() - rightGearAnimation.getStartOffset());

        ivGearRight = (ImageView) view.findViewById(R.id.iv_gear_right);
        ivGearLeft = (ImageView) view.findViewById(R.id.iv_gear_left);

        //Initialize pulse animation for the two lightning bolt icons
        pulseAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.pulse);
        ivLightningLeft = (ImageView) view.findViewById(R.id.iv_lightning_left);
        ivLightningRight = (ImageView) view.findViewById(R.id.iv_lightning_right);

        //Deal with button and its click event
        btnInstallUpdate = (Button)view.findViewById(R.id.btn_install_update);
        btnInstallUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        openStoreListing(view.getContext());
    }

    @Override
    public void startAnimation() {
        ivGearLeft.startAnimation(leftGearAnimation);
        ivGearRight.startAnimation(rightGearAnimation);

        ivLightningLeft.startAnimation(pulseAnimation);
        // Both lightning icons share one Animation instance, so they pulse in step.
        ivLightningRight.startAnimation(pulseAnimation);
    }

    @Override
    public void stopAnimation() {
        ivGearLeft.setAnimation(null);
        ivGearRight.setAnimation(null);
        ivLightningLeft.setAnimation(null);
        ivLightningRight.setAnimation(null);
    }

    @Override
    public void setAnimationState(ModalOverlayAnimationState animationState) {
        this.animationState = animationState;
    }

    @Override
    public ModalOverlayAnimationState getAnimationState() {
        return animationState;
    }

    /**
     * Open the app's store listing.
     */
    private void openStoreListing(Context context) {
        // Any exception from startActivity, such as no app able to view the URL, is printed and
        // swallowed, so the click then does nothing visible.
        try {
            final String packageName = context.getPackageName();
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("http://play.google.com/store/apps/details?id=%s", packageName))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
