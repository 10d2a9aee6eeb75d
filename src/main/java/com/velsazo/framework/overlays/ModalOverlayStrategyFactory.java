package com.velsazo.framework.overlays;

/**
 * Lazily created singleton that maps an overlay type to a behaviour. Each call returns a new
 * object.
 */
public class ModalOverlayStrategyFactory {
    private static ModalOverlayStrategyFactory instance = null;

    private ModalOverlayStrategyFactory() {

    }

    public static ModalOverlayStrategyFactory getInstance() {
        if (instance == null) {
            instance = new ModalOverlayStrategyFactory();
        }

        return instance;
    }

    /**
     * Attempt to create a dialog fragment strategy according to the type
     * Each strategy represents the behavior that must be given in order to initialize the ui
     * with the right content (e.g. animation of the view or description)
     * @param type The type of the dialog.
     * @return A new ModalOverlayStrategy instance
     */
    public ModalOverlayStrategy createStrategy(ModalOverlayType type) {
        ModalOverlayStrategy modalOverlayBehaviour;

        // A null type throws NullPointerException here.
        switch (type) {
            case NO_CONFIG:
                modalOverlayBehaviour = new NoConfigOverlayBehaviour();
                break;
            case NO_INTERNET:
                modalOverlayBehaviour = new NoInternetOverlayBehaviour();
                break;
            case FORCED_UPDATE:
                modalOverlayBehaviour = new ForcedUpdateOverlayBehaviour();
                break;
            // Unlisted types fall back to the no-internet behaviour, matching the layout default
            // in ModalOverlayFactory.
            default:
                modalOverlayBehaviour = new NoInternetOverlayBehaviour();
                break;
        }

        return modalOverlayBehaviour;
    }
}
