// Stand-in for the zip helper (com.leo618.zip), not served by any registry: only the members this app calls.
package com.leo618.zip;

public interface IZipCallback {
    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}
