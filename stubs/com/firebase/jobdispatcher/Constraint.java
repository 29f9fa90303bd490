// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), not served by any registry: only the members this app calls.
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 1 << 1;

    private Constraint() {
    }
}
