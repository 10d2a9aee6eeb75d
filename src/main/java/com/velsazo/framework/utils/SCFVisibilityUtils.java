/*
 * Decides whether a module, a config value or a plain string should be shown, by matching its
 * visibility tags against the current user's tags read from local preferences storage.
 */
package com.velsazo.framework.utils;

import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.config.SCFValueVisibilityPair;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;

public class SCFVisibilityUtils {
    /**
     * Visible when the module has no tags or the user has none; otherwise visible only if some
     * module tag equals some user tag. A null module is never visible. Example: module {"a","b"}
     * and user {"b"} gives visible.
     */
    public static boolean isVisible(SCFModule module) {
        if (module != null) {
            if (module.getVisibility().size() == 0 || SCFPreferencesLocalStorage.getInstance().getCurrentVisibility().size() == 0)
                return true;
            else {
                for (String moduleVisibility : module.getVisibility())
                    for (String userVisibility : SCFPreferencesLocalStorage.getInstance().getCurrentVisibility())
                        if (moduleVisibility.equals(userVisibility))
                            return true;
            }
        }

        return false;
    }

    /**
     * Applies the same rule as the module overload to the pair's own visibility list.
     */
    public static boolean isVisible(SCFValueVisibilityPair valueVisibilityPair) {
        if(valueVisibilityPair != null) {
            if (valueVisibilityPair.getVisibility().size() == 0 || SCFPreferencesLocalStorage.getInstance().getCurrentVisibility().size() == 0)
                return true;
            else {
                for (String configItemVisibility : valueVisibilityPair.getVisibility())
                    for (String userVisibility : SCFPreferencesLocalStorage.getInstance().getCurrentVisibility())
                        if (configItemVisibility.equals(userVisibility))
                            return true;
            }
        }

        return false;
    }

    /**
     * Treats the string as a single tag: visible when the user has no tags or holds this exact
     * tag; null is never visible.
     */
    public static boolean isVisible(String stringValue) {
        if(stringValue != null) {
            // If user does not have visibility return true
            if (SCFPreferencesLocalStorage.getInstance().getCurrentVisibility().size() == 0)
                return true;

            for (String userVisibility : SCFPreferencesLocalStorage.getInstance().getCurrentVisibility())
                if (stringValue.equals(userVisibility))
                    return true;
        }

        return false;
    }
}
