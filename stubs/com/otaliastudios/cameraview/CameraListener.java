// Stand-in for CameraView 1.x (com.otaliastudios.cameraview), not served by any registry: only the members this app calls.
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {

    public void onVideoTaken(File video) {
    }
}
