/*
 * Reads a named attribute from a module and returns the first value whose visibility check passes,
 * as a boolean, a string or an int. A null module, a null attribute map or a missing key gives
 * false, an empty string or 0. SCFVisibilityUtils.isVisible decides which of an attribute's
 * value-visibility pairs count.
 */
package com.velsazo.framework.utils;

import com.velsazo.framework.config.SCFAttribute;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.config.SCFValueVisibilityPair;

import java.util.HashMap;

@SuppressWarnings("unused")
public class SCFAttributeUtils {
    public static boolean getBooleanWithVisibilityCheck(SCFModule module, String key) {
        if (module == null) return false;
        HashMap<String, SCFAttribute> attributes = module.getAttributes();
        if (attributes == null)  return false;
        if (!attributes.containsKey(key)) return false;
        for (SCFValueVisibilityPair valueVisibilityPair : attributes.get(key).getValueVisibilityPairs()) {
            // Any visible true pair counts, not just the first visible one: pairs [visible false,
            // visible true] give true. Because the boolean is tested first, isVisible runs only
            // for pairs whose value is true.
            if (valueVisibilityPair.getBooleanValue() && SCFVisibilityUtils.isVisible(valueVisibilityPair)) {
                return true;
            }
        }
        return false;
    }

    public static String getValueWithVisibilityCheck(SCFModule module, String key) {
        if (module == null) return "";
        HashMap<String, SCFAttribute> attributes = module.getAttributes();
        if (attributes == null)  return "";
        if (!attributes.containsKey(key)) return "";
        for (SCFValueVisibilityPair valueVisibilityPair : attributes.get(key).getValueVisibilityPairs()) {
            if (SCFVisibilityUtils.isVisible(valueVisibilityPair)) {
                // The first visible pair wins, and its value is returned as is, so a null value
                // comes back as null rather than the empty-string default.
                return valueVisibilityPair.getValue();
            }
        }
        return "";
    }

    public static int getIntegerWithVisibilityCheck(SCFModule module, String key) {
        if (module == null) return 0;
        HashMap<String, SCFAttribute> attributes = module.getAttributes();
        if (attributes == null)  return 0;
        if (!attributes.containsKey(key)) return 0;
        for (SCFValueVisibilityPair valueVisibilityPair : attributes.get(key).getValueVisibilityPairs()) {
            if (SCFVisibilityUtils.isVisible(valueVisibilityPair)) {
                String numberValue = valueVisibilityPair.getValue();
                // Only null and empty map to 0. Text such as "12a", or a number outside int range,
                // makes Integer.parseInt throw NumberFormatException to the caller.
                return (numberValue != null && !numberValue.isEmpty()) ? Integer.parseInt(numberValue) : 0;
            }
        }
        return 0;
    }
}
