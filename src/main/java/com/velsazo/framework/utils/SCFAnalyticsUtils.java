package com.velsazo.framework.utils;

@SuppressWarnings({"unused", "RedundantSuppression", "UnnecessaryReturnStatement"})
public class SCFAnalyticsUtils {

    /**
     * Checks if a moduleId is a special occasion. In that case, give it another name
     * @param moduleId The target moduleId
     * @return The special occasion name or moduleId (in case the moduleId is not a special occasion)
     */
    public static String checkForSpecialOccasion(String moduleId) {
        // A null moduleId throws NullPointerException. Only an exact, case-sensitive "Results" is
        // renamed.
        switch (moduleId){
            case "Results" : return "StudyResults";
        }
        return moduleId;
    }

    /**
     * Checks if a moduleId is a menu item or not.
     * @param moduleId The target moduleId
     * @return True if the moduleId starts with menu_, false otherwise
     */
    public static boolean checkIfMenu(String moduleId) {
        // The prefix test is case-sensitive, and null throws.
        return moduleId.startsWith("menu_");
    }
}
