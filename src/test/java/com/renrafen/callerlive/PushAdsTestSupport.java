/*
 * Helpers for push and ad tests. waitFor hands a condition to StoreTestSupport.waitUntil with a
 * fixed label and the limit 8000. nextService drains the shadow Application's queue of started
 * services until an intent names the requested class.
 */
package com.renrafen.callerlive;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Waits on the app's real threads and picks the app's own started services out of the SDKs' ones. */
public final class PushAdsTestSupport {

    private PushAdsTestSupport() {
    }

    /** Runs the main looper (a little clock each step, so frames lift layout barriers) until done. */
    public static void waitFor(BooleanSupplier done) {
        // Same limit as CallTestSupport.waitUntil.
        StoreTestSupport.waitUntil("the condition", 8000, done);
    }

    /** The next started service of this class, skipping others (the SDKs start Play services). */
    public static Intent nextService(Class<?> service) {
        // Every intent taken, including skipped ones, leaves the queue for good; null once the
        // queue is empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Intents without a component are skipped; only an exact class-name match returns.
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
