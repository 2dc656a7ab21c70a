package com.zentevex.camear1;

import android.hardware.Camera;

/**
 * 写着一些基本的拍照的操作
 */
public interface CameraOperation {

	/**
	 * 设置闪光灯
	 */
	void setFlashMode(CameraView.FlashMode mode);

	/**
	 * 得到闪光灯模式
	 */
	CameraView.FlashMode getFlashMode();

	/**
	 * 拍照
	 */
	void takePicture(Camera.PictureCallback callback, CameraContainer.TakePictureListener listener);

	/**
	 * 切换摄像头
	 */
	void switchCamera();

	/**
	 * 设置缩放大小
	 */

	void setZoom(int value);

	/**
	 * 得到当前的缩放大小
	 */

	int getZoom();

	/**
	 * 得到最大缩放大小
	 */

	int getMaxZoom();
}
