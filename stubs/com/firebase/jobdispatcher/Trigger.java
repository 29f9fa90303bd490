// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), not served by any registry: only the members this app calls.
package com.firebase.jobdispatcher;

public final class Trigger {
    /** Run at once: the only trigger known here. */
    public static final Trigger NOW = new Trigger();

    private Trigger() {
    }
}
