package com.velsazo.mijnstucommapp.controller.presenters.studentcard;

import android.content.Context;

import com.velsazo.framework.config.SCFModule;

/**
 * This contract can be used to take care of the retrieving class of student card info and
 * all the possibly other info that can be put on the student card.
 */
public interface PersonIdentificationContract {

    /**
     * Has no methods; the presenter only keeps a reference to it.
     */
    interface View {}

    interface Presenter {
        /**
         * Returns page keys in display order; getPageTitles maps the same keys to titles.
         */
        String[] parseStudentCardPagesFromModule(SCFModule studentCardModule);
        String[] getPageTitles(Context context, String... pageKeys);
    }
}
