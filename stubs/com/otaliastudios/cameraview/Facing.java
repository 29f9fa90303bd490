// Stand-in for CameraView 1.x (com.otaliastudios.cameraview), not served by any registry: only the members this app calls.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
