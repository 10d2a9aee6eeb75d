/*
 * Gives access to the Presenter that builds an object's detail items.
 */
package com.velsazo.mijnstucommapp.presenters;

public interface Presentable {
    Presenter getPresenter();
}
