package com.velsazo.framework.overlays;

import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen dialog, non-cancelable but for the no-config overlay, whose layout and behaviour come
 * from its arguments, so both survive recreation by the framework.
 */
public class ModalOverlayFragment extends DialogFragment {

    /**
     * the resource to layout
     */
    private int layoutResource = 0;
    private static final String KEY_LAYOUT_RESOURCE = "layout_resource";

    /**
     * the strategy to initialize specific layout views
     */
    private ModalOverlayStrategy modalOverlayBehaviour;
    private static final String KEY_MODAL_OVERLAY_STRATEGY = "layout_strategy";

    /**
     * the overlay type
     */
    private ModalOverlayType strategyType;

    /**
     * Get a new instance of the modal overlay fragment.
     * @param layoutResource layout resource id for the view
     * @param strategyType type of strategy
     *                     ModalOverlayType.NO_INTERNET for a no connection status
     *                     ModalOverlayType.NO_CONFIG for a no configuration status
     *                     ModalOverlayType.FORCED_UPDATE for a require application update status
     * @return ModalOverlayFragment
     */
    public static ModalOverlayFragment newInstance(final int layoutResource, ModalOverlayType strategyType) {
        final Bundle bundle = new Bundle();

        bundle.putInt(KEY_LAYOUT_RESOURCE, layoutResource);
        // Stored as the upper-cased enum name so onCreate can restore it with valueOf. A null type
        // would be stored as "NULL" and make valueOf throw.
        bundle.putString(KEY_MODAL_OVERLAY_STRATEGY, String.valueOf(strategyType).toUpperCase());
        ModalOverlayFragment fragment = new ModalOverlayFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setup style for full screen window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE,
                    android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }

        this.layoutResource = getArguments().getInt(KEY_LAYOUT_RESOURCE);
        this.strategyType = ModalOverlayType.valueOf(getArguments().getString(KEY_MODAL_OVERLAY_STRATEGY));
        // Back presses and outside touches dismiss only the no-config overlay, which uncovers the
        // splash's retry button.
        setCancelable(strategyType == ModalOverlayType.NO_CONFIG);
        // The strategy must exist before onCreateView, which calls initializeViews on it.
        this.modalOverlayBehaviour = ModalOverlayStrategyFactory.getInstance().createStrategy(this.strategyType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResource, container, false);
        // The strategy binds its views in the freshly inflated layout before the view is returned.
        modalOverlayBehaviour.initializeViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Animation starts only after initializeViews has run, so the animated views are already
        // bound.
        if (modalOverlayBehaviour.getAnimationState() != null) {
            modalOverlayBehaviour.getAnimationState().startAnimation();
        }
    }
}
