// Stand-in for CameraView 1.x (com.otaliastudios.cameraview), not served by any registry: only the members this app calls.
package com.otaliastudios.cameraview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the camera device: a recording writes a placeholder clip (the app's asset
 * video/star.mp4) into the given file as soon as it starts, and a stop, the max duration or
 * stop() hands the file to the listeners on the main looper.
 */
public class CameraView extends FrameLayout {
    private static final String PLACEHOLDER_CLIP = "video/star.mp4";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable maxDurationReached = this::stopCapturingVideo;
    private Facing facing = Facing.BACK;
    private int videoMaxDuration;
    private File videoFile;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void setVideoMaxDuration(int videoMaxDurationMillis) {
        videoMaxDuration = videoMaxDurationMillis;
    }

    public Facing getFacing() {
        return facing;
    }

    public Facing toggleFacing() {
        facing = facing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        return facing;
    }

    /**
     * True when the camera and, for a video session with audio, the microphone are granted.
     */
    public boolean checkPermissions(SessionType sessionType, Audio audio) {
        // Both arguments are ignored, so the microphone is always required; with only VIDEO and ON
        // defined here this matches CameraView, which asks for it just for a video session with
        // audio on.
        Context context = getContext();
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Empty here: no camera is opened or previewed, unlike CameraView, whose start() opens the
     * camera.
     */
    public void start() {
    }

    public void stop() {
        stopCapturingVideo();
    }

    public void destroy() {
        stopCapturingVideo();
    }

    public void startCapturingVideo(File file) {
        videoFile = file;
        writePlaceholderClip(file);
        if (videoMaxDuration > 0) {
            handler.postDelayed(maxDurationReached, videoMaxDuration);
        }
    }

    public void stopCapturingVideo() {
        if (videoFile == null) {
            return;
        }
        final File video = videoFile;
        videoFile = null;
        handler.removeCallbacks(maxDurationReached);
        handler.post(() -> {
            for (CameraListener listener : listeners) {
                listener.onVideoTaken(video);
            }
        });
    }

    private void writePlaceholderClip(File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            try (InputStream in = getContext().getAssets().open(PLACEHOLDER_CLIP)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                // No clip among the assets: a few bytes, so the file is not empty.
                out.write(new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
