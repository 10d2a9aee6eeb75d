package com.velsazo.framework.overlays;

import com.velsazo.framework.R;

/**
 * Lazily created singleton that maps an overlay type to a fragment with the matching layout.
 */
public class ModalOverlayFactory {
    private static ModalOverlayFactory instance = null;

    private ModalOverlayFactory() {

    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static ModalOverlayFactory getInstance() {
        if (instance == null) {
            instance = new ModalOverlayFactory();
        }

        return instance;
    }

    /**
     * Attempt to create a dialog fragment according to the type
     * @param type The type of the dialog fragment given as a enum value. Currently supported:
     *             ModalOverlayType.NO_INTERNET
     *             ModalOverlayType.NO_CONFIG
     *             ModalOverlayType.FORCED_UPDATE
     * @return A new ModalOverlayFragment instance
     */
    public ModalOverlayFragment createModalOverlay(ModalOverlayType type) {
        ModalOverlayFragment fragment;

        // A null type throws NullPointerException from the switch.
        switch (type) {
            case NO_CONFIG:
                fragment = ModalOverlayFragment.newInstance(R.layout.fragment_dialog_overlay_no_config, type);
                break;
            case FORCED_UPDATE:
                fragment = ModalOverlayFragment.newInstance(R.layout.fragment_dialog_overlay_forced_update, type);
                break;
            // NO_INTERNET and any unlisted value share the no-internet layout, so a new enum
            // constant gets that layout until a case is added.
            case NO_INTERNET:
            default:
                fragment = ModalOverlayFragment.newInstance(R.layout.fragment_dialog_overlay_no_internet, type);
                break;
        }

        return fragment;
    }
}
