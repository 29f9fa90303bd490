// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), not served by any registry: only the members this app calls.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/** A one-off job, started as soon as it is scheduled. */
public final class Job {
    final Class<? extends JobService> service;
    final String tag;
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** Jobs run once here; the app only makes one-off jobs. */
        public Builder setRecurring(boolean recurring) {
            return this;
        }

        /** Constraints are not waited for: the job starts at once. */
        public Builder addConstraint(int constraint) {
            return this;
        }

        /** Every job starts at once, as with Trigger.NOW. */
        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        /**
         * Nothing is checked here, while the library's build validates the job and throws when it
         * is invalid.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
