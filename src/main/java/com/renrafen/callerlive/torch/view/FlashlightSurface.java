/*
 * A SurfaceView that works a torch through the old camera API: surface callbacks open the camera,
 * attach this view's holder as the preview display and start the preview, and setFlashlightSwitch
 * switches the flash mode between torch and off. The camera lives in a static field, so every
 * instance shares one device and whichever call runs first opens it. The requested on/off state is
 * also kept in DataStorage, which surfaceChanged reads to restore the torch once the preview runs.
 * surfaceDestroyed stops the preview and releases the camera.
 */
package com.renrafen.callerlive.torch.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renrafen.callerlive.torch.Utils.DataStorage;

public class FlashlightSurface extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder mHolder;
    /**
     * Static, so it outlives any single view; it is set to null after release so the next caller
     * reopens the device.
     */
    private static Camera mCameraDevices;
    private Camera.Parameters mParameters;
    private Context context;

    public FlashlightSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCameraDevices == null) {
            try {
                // Only opened here when neither surfaceCreated nor setFlashlightSwitch already
                // holds the camera.
                mCameraDevices = Camera.open();
                mCameraDevices.setPreviewDisplay(mHolder);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        mParameters = mCameraDevices.getParameters();
        if (mParameters == null) {
            return;
        }
        if (mParameters != null) {
            mParameters.setPictureFormat(ImageFormat.JPEG);
        }
        try {
            mCameraDevices.setParameters(mParameters);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            mCameraDevices.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Restores a torch that was switched on before the preview started, using the stored state
        // rather than the current flash mode.
        if (DataStorage.getFlashIsStarted(context)) {
            setFlashlightSwitch(true);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A torch switched on before the surface exists already holds the camera.
            if (mCameraDevices == null) {
                mCameraDevices = Camera.open();
            }
            mCameraDevices.setPreviewDisplay(mHolder);
            setZOrderOnTop(true);
        } catch (Exception e) {
            // A half-set-up camera is released and cleared so later calls reopen it instead of
            // reusing it.
            if (mCameraDevices != null) {
                mCameraDevices.release();
            }
            mCameraDevices = null;
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Constants.LogI("surfaceDestroyed");
        if (mCameraDevices == null) {
            return;
        }
        try {
            mCameraDevices.stopPreview();
            mCameraDevices.release();
            // If stopPreview or release throws, the field keeps its old value.
            mCameraDevices = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFlashlightSwitch(boolean on) {
        // Stored before the camera is touched, so the state is kept even when opening fails and
        // the method returns early.
        DataStorage.setFlashLightStarted(context, on);
        try {
            if (mCameraDevices == null) {
                mCameraDevices = Camera.open();
                mParameters = mCameraDevices.getParameters();
            }
            if (mParameters == null) {
                mParameters = mCameraDevices.getParameters();
            }
        } catch (Exception e) {
            return;
        }

        try {
            if (mParameters != null) {
                if (on) {
                    mParameters.setFlashMode(Constants.FLASH_MODE_TORCH);
                } else {
                    mParameters.setFlashMode(Constants.FLASH_MODE_OFF);
                }
            }
            mCameraDevices.setParameters(mParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
