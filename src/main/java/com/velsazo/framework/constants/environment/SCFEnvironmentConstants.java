/*
 * Integer codes 0 to 2 for the test, acceptance and production environments, each paired with a
 * lowercase name string that must be matched exactly as written.
 */
package com.velsazo.framework.constants.environment;

public class SCFEnvironmentConstants {

    public static final int ENVIRONMENT_TEST = 0;
    public static final int ENVIRONMENT_ACCEPTANCE = 1;
    public static final int ENVIRONMENT_PRODUCTION = 2;

    public static final String ENVIRONMENT_TEST_NAME = "test";
    public static final String ENVIRONMENT_ACCEPTANCE_NAME = "acceptatie";
    public static final String ENVIRONMENT_PRODUCTION_NAME = "productie";
}
