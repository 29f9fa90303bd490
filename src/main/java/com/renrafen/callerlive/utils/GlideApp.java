/*
 * Lazily builds one shared RequestManagerRetriever whose factory makes GlideRequests, and uses it
 * to hand out the manager for a FragmentActivity. retriever is synchronized, so concurrent first
 * calls still build only one.
 */
package com.renrafen.callerlive.utils;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Entry point like Glide.with(...) that returns GlideRequests. With no generated app module, Glide
 * itself builds plain RequestManagers, so the GlideRequests come from a retriever of their own,
 * which ties each one to the lifecycle of the given context as Glide does.
 */
public final class GlideApp {
    private static RequestManagerRetriever sRetriever;

    private GlideApp() {
    }

    private static synchronized RequestManagerRetriever retriever() {
        if (sRetriever == null) {
            // The constructor reference is the retriever's factory, so every manager it builds is
            // a GlideRequests.
            sRetriever = new RequestManagerRetriever(GlideRequests::new);
        }
        return sRetriever;
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        // get is typed as RequestManager; the cast holds because of the factory passed to the
        // retriever.
        return (GlideRequests) retriever().get(activity);
    }
}
