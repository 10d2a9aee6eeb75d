package com.velsazo.framework.utils;

public class SCFClassLoader {
    public static final String PACKAGE_PATH = "com.velsazo.mijnstucommapp.controller.fragments.";

    /**
     * Returns an instance of a Dashboard Fragment based on moduleType id
     * @param moduleId the moduleId id to identify an item
     * @return Object of a Dashboard Fragment
     */
    public static Object loadDashboardFragment(String moduleId) {
        // For moduleId "News", this loads PACKAGE_PATH + "DashboardNewsFragment".
        String fragmentPath = SCFClassLoader.PACKAGE_PATH + "Dashboard" + moduleId;
        return loadFragment(fragmentPath);
    }

    /**
     * Returns an instance of a Settings Fragment based on moduleType id
     * @param moduleId the moduleId id to identify an item
     * @return Object of a Settings Fragment
     */
    public static Object loadSettingsFragment(String moduleId) {
        // There is no "Dashboard" prefix here: "News" loads PACKAGE_PATH + "NewsFragment".
        String fragmentPath = SCFClassLoader.PACKAGE_PATH + moduleId;
        return loadFragment(fragmentPath);
    }

    /**
     * Returns an instance of a class based on class name
     * @param fragmentPath the path to find the specific class
     * @return Object of a Fragment
     */
    public static Object loadFragment(String fragmentPath) {
        try {
            // The class needs an accessible no-argument constructor. A failed lookup returns null,
            // but exceptions thrown by the constructor itself are not caught.
            return Class.forName(fragmentPath + "Fragment").newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
