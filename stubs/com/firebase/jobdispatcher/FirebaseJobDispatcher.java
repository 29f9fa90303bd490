// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), not served by any registry: only the members this app calls.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Returns nothing here, while the library's schedule returns a result code.
     */
    public void schedule(Job job) {
        driver.schedule(job);
    }
}
