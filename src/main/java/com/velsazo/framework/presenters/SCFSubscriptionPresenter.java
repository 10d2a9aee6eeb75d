package com.velsazo.framework.presenters;

import com.velsazo.framework.timetable.SCFSubscription;

import java.util.ArrayList;

/**
 * Utility class that presents the SCFSubscription object to any kind of View
 *
 * @see SCFSubscription
 */
public class SCFSubscriptionPresenter extends SCFPresenter {

    /**
     * Object that has to be shown in the View
     */
    private SCFSubscription subscription;

    public SCFSubscriptionPresenter(SCFSubscription subscription) {
        this.subscription = subscription;
        this.presentableItems = new ArrayList<>();
    }

    /**
     * Returns the subscription's key
     *
     * @return Subscription key id string
     * @see SCFSubscription#getId()
     */
    public String getKey() {
        // The id is turned into text before the check, so a null id would show as "null" rather
        // than "-".
        return checkForEmptyAndReturn("" + subscription.getId());
    }

    /**
     * Returns the subscription's name which is the description of the subscription
     *
     * @return Subscription description string
     * @see SCFSubscription#getName()
     */
    public String getDescription() {
        return checkForEmptyAndReturn(subscription.getName());
    }

    /**
     * Returns if a subscription is enabled
     *
     * @return Subscription enabled string
     * @see SCFSubscription#isEnabled()
     */
    public String isEnabled() {
        // Uses fixed literals rather than string resources, unlike SCFResultPresenter. These
        // values therefore do not follow the device language.
        if (subscription.isEnabled()) {
            return "Ja";
        } else {
            return "Nee";
        }
    }

    /**
     * Returns if a subscription is removable
     *
     * @return Subscription removable string
     * @see SCFSubscription#isRemovable()
     */
    public String isRemovable() {
        if (subscription.isRemovable()) {
            return "Ja";
        } else {
            return "Nee";
        }
    }

}
