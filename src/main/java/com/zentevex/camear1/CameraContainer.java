package com.zentevex.camear1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

/**
 * The camera widget: a full-size {@link CameraView} that saves each picture as a JPEG file under
 * the root path and reports the file to the {@link TakePictureListener}.
 */
public class CameraContainer extends FrameLayout {

    public interface TakePictureListener {
        /**
         * filePath is empty when the picture could not be taken or saved.
         */
        void onTakePictureEnd(String filePath);
    }

    private final CameraView mCameraView;
    private String mRootPath;
    private boolean mAutoFocus;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraView = new CameraView(context);
        addView(mCameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    public void setAutoFocus(boolean autoFocus) {
        mAutoFocus = autoFocus;
    }

    /**
     * Focuses once, when auto focus is on.
     */
    public void onFocus() {
        if (mAutoFocus) mCameraView.focus();
    }

    public void setFlashMode(CameraView.FlashMode mode) {
        mCameraView.setFlashMode(mode);
    }

    public void takePicture(final TakePictureListener listener) {
        mCameraView.takePicture((data, camera) -> {
            camera.startPreview();
            File dir = new File(mRootPath);
            dir.mkdirs();
            String path = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
            listener.onTakePictureEnd(ImageUtil.saveImage(data, path) == 1 ? path : "");
        }, listener);
    }
}
