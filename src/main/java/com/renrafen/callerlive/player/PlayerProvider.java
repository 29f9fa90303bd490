/*
 * A static factory, with a private constructor, for ExoPlayer objects. One method builds a
 * SimpleExoPlayer whose track selector adapts to measured bandwidth. The other turns a Uri into an
 * extractor-based MediaSource. For "asset" uris it first resolves the uri through an
 * AssetDataSource and then builds from the resolved uri.
 */
package com.renrafen.callerlive.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PlayerProvider {

    private PlayerProvider() {
    }

    /**
     * A new bandwidth meter is made on each call. The returned player has no repeat mode, volume
     * or listener set; the caller has to configure it.
     */
    public static SimpleExoPlayer provideSimpleExoPlayer(Context context) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        return ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(videoTrackSelectionFactory));
    }

    public static MediaSource provideMediaSource(Context context, Uri uri) {
        // A null uri gives a null result instead of a source.
        if (uri == null) {
            return null;
        }
        MediaSource mediaSource;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // DefaultDataSourceFactory chooses a file, asset, content or network source by uri scheme.
        // Network requests use a user agent built from the "CallerLive" name, and the bandwidth
        // meter measures transfers.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "CallerLive"), bandwidthMeter);
        // For "asset" uris the source is opened once so its resolved uri is used, then closed; an
        // open or close failure is only printed, never thrown.
        if ("asset".equals(uri.getScheme())) {
            final DataSpec dataSpec = new DataSpec(uri);
            final AssetDataSource assetDataSource = new AssetDataSource(context);
            try {
                assetDataSource.open(dataSpec);
            } catch (AssetDataSource.AssetDataSourceException e) {
                e.printStackTrace();
            }
            // The source is built from the uri the asset source resolved when it was opened, not
            // from the input uri.
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(assetDataSource.getUri());
            try {
                // Closing releases the stream opened above. The extractor source opens its own
                // data source when the player prepares it.
                assetDataSource.close();
            } catch (AssetDataSource.AssetDataSourceException e) {
                e.printStackTrace();
            }
        } else {
            // Any other scheme, such as file or http, is passed to the extractor factory
            // unchanged.
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri);
        }
        return mediaSource;
    }
}
