/*
 * Declares the C2D_MESSAGE permission name as a constant for other code.
 */
package com.velsazo.mijnstucommapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =
                "com.velsazo.eslmyfuture.permission.C2D_MESSAGE";
    }
}
