// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), not served by any registry: only the members this app calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an asset named by an "asset:///path" or "file:///android_asset/path" uri.
 */
public final class AssetDataSource implements DataSource {

    public static final class AssetDataSourceException extends IOException {

        public AssetDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private final AssetManager assetManager;
    private Uri uri;
    private InputStream inputStream;

    public AssetDataSource(Context context) {
        this.assetManager = context.getAssets();
    }

    /**
     * Returns the number of bytes that can be read.
     */
    public long open(DataSpec dataSpec) throws AssetDataSourceException {
        try {
            uri = dataSpec.uri;
            String path = uri.getPath();
            if (path.startsWith("/android_asset/")) {
                path = path.substring(15);
            } else if (path.startsWith("/")) {
                path = path.substring(1);
            }
            // Always opens at the start of the asset, while ExoPlayer skips to the data spec's
            // position and limits reads to its length.
            inputStream = assetManager.open(path, AssetManager.ACCESS_RANDOM);
            return inputStream.available();
        } catch (IOException e) {
            throw new AssetDataSourceException(e);
        }
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Closes the asset stream; the uri is null afterwards, as in ExoPlayer.
     */
    public void close() throws AssetDataSourceException {
        uri = null;
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new AssetDataSourceException(e);
        } finally {
            inputStream = null;
        }
    }
}
