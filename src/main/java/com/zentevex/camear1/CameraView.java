/*
 * Ties the camera's lifetime to the surface. surfaceCreated opens the camera numbered mCameraId,
 * sets 90-degree display and picture rotation, and starts the preview; surfaceDestroyed stops and
 * releases it. mCamera is null whenever no camera is open, and the camera-using methods check it
 * first, then do nothing, return 0, or report an empty path. The chosen flash mode is kept in
 * mFlashMode and applied again on each open, so it survives switching cameras.
 */
package com.zentevex.camear1;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * Camera preview on android.hardware.Camera: the camera is open while the surface exists, in
 * portrait (pictures carry the rotation in their EXIF data).
 */
public class CameraView extends SurfaceView implements CameraOperation, SurfaceHolder.Callback {

    public enum FlashMode {
        ON, OFF, AUTO
    }

    private static final String TAG = "CameraView";

    private Camera mCamera;
    private int mCameraId = 0;
    private FlashMode mFlashMode = FlashMode.AUTO;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    private void openCamera() {
        try {
            mCamera = Camera.open(mCameraId);
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setRotation(90);
            mCamera.setParameters(parameters);
            // This runs after mCamera is set, so the stored mode reaches the newly opened camera.
            setFlashMode(mFlashMode);
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            // Any failure leaves no open camera, so later calls see mCamera as null.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    void focus() {
        if (mCamera != null) {
            mCamera.autoFocus((success, camera) -> {
            });
        }
    }

    @Override
    public void setFlashMode(FlashMode mode) {
        mFlashMode = mode;
        if (mCamera == null) return;
        String value = mode == FlashMode.ON ? Camera.Parameters.FLASH_MODE_ON
                : mode == FlashMode.OFF ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_AUTO;
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        // Cameras without a flash list no modes and reject any.
        if (supported != null && supported.contains(value)) {
            // An unsupported mode is still stored and returned by getFlashMode, but it never
            // reaches the camera.
            parameters.setFlashMode(value);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public FlashMode getFlashMode() {
        return mFlashMode;
    }

    /**
     * Without an open camera the listener gets an empty path at once.
     */
    @Override
    public void takePicture(Camera.PictureCallback callback, CameraContainer.TakePictureListener listener) {
        if (mCamera == null) {
            listener.onTakePictureEnd("");
            return;
        }
        // Only the JPEG callback is given. The Camera API stops the preview after a picture, which
        // is why CameraContainer's callback calls startPreview.
        mCamera.takePicture(null, null, callback);
    }

    @Override
    public void switchCamera() {
        // Cycles through the cameras: with two, the ids go 0, 1, 0. The old camera is released
        // before the next one is opened.
        mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
        releaseCamera();
        openCamera();
    }

    @Override
    public void setZoom(int value) {
        if (mCamera == null) return;
        Camera.Parameters parameters = mCamera.getParameters();
        // The value is not checked here, so callers keep it between 0 and getMaxZoom().
        parameters.setZoom(value);
        mCamera.setParameters(parameters);
    }

    @Override
    public int getZoom() {
        return mCamera == null ? 0 : mCamera.getParameters().getZoom();
    }

    @Override
    public int getMaxZoom() {
        return mCamera == null ? 0 : mCamera.getParameters().getMaxZoom();
    }
}
