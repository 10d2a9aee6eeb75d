/*
 * Two integer codes that tell internal development apart from external development.
 */
package com.velsazo.framework.constants.environment;

public class SCFDevelopmentConstants {

    public static final int DEVELOPMENT_INTERNAL = 0;
    public static final int DEVELOPMENT_EXTERNAL = 1;
}
