/*
 * Exposes the app's custom permission name as a compile-time string constant under a nested
 * permission class.
 */
package com.renrafen.callerlive.lite;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "caller.live.screen.callscreen.lite.permission.C2D_MESSAGE";
    }
}
