package com.velsazo.framework.constants.visibility;

/**
 * Define visibility traits.
 */
public class SCFVisibilityConstants{
    // Visible for students.
    public static final String VISIBILITY_STUDENT="student";
}
