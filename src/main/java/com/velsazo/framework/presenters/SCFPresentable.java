package com.velsazo.framework.presenters;

/**
 * Interface that can be implemented by classes that are shown in views
 */
public interface SCFPresentable {

    /**
     * Returns the presenter of the specific class, so the class can be presented in the UI
     * @return A presenter that can be used to present the class in UI
     */
    public abstract SCFPresenter getPresenter();
}
