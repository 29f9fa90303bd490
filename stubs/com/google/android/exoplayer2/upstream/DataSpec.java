// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), not served by any registry: only the members this app calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
