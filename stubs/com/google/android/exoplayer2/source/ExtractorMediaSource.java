// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), not served by any registry: only the members this app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        /**
         * The uri and the data source factory are dropped here, so nothing is ever read.
         */
        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource();
        }
    }
}
