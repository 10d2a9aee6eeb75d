/*
 * Integer codes for three content kinds: privacy, a general disclaimer and a study-progress
 * disclaimer, each with a distinct value.
 */
package com.velsazo.framework.constants.content;

public class SCFContentConstants {
    public static final int PRIVACY = 2;
    public static final int DISCLAIMER_GENERAL = 1;
    public static final int DISCLAIMER_STUDY_PROGRESS = 3;
}
