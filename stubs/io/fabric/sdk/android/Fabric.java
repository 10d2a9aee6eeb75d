/*
 * A small stand-in for the Fabric library, which is not served by any registry; only the members
 * this app calls.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the kits of the app; the one given to with() is the current one, through which the kits
 * are found. Nothing is sent anywhere.
 */
public class Fabric {

    private static Fabric current;

    private final List<Kit> kits;
    private final String appIdentifier;

    private Fabric(Builder builder) {
        this.kits = builder.kits;
        this.appIdentifier = builder.appIdentifier;
    }

    public static void with(Fabric fabric) {
        current = fabric;
        Log.i("Fabric", "Started for " + fabric.appIdentifier + " with " + fabric.kits.size() + " kit(s)");
    }

    /**
     * The current Fabric's kit of the given type, or null before with() or when it has none.
     */
    public static <T extends Kit> T getKit(Class<T> type) {
        if (current != null) {
            for (Kit kit : current.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public static class Builder {

        private List<Kit> kits = Collections.emptyList();
        private String appIdentifier;

        /**
         * The context is not needed by this stand-in.
         */
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = Arrays.asList(kits);
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Fabric build() {
            return new Fabric(this);
        }
    }
}
