/*
 * Decodes, crops, scales and JPEG-compresses Android bitmaps and writes the results to files.
 * Decoding can subsample at load time: from the width in decodeFile, or from the longer side
 * capped at 2000 in getScaleBitmap. File-saving methods report success as 1 or true and failure as
 * -1 or false, and they print exceptions instead of throwing. Crop and scale methods recycle their
 * input bitmap whenever they return a different one. Timing logs go through logD only while DEBUG
 * is true, but compression failures are always logged.
 */
package com.zentevex.camear1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作
 */
public class ImageUtil {
    /**
     * 图片压缩的最大值（字节）
     */
    private static final long COMPRESS_MAX_SIZE = 200 * 1024;

    /**
     * 通过图片路径，转换成mBitmap对象
     */
    public static Bitmap decodeFile(String pathName, int maxSize) {
        // 加载图片信息
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the image size into outWidth and outHeight and allocates no
        // pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);

        // 根据图片大小和要求的大小进行缩放
        int max = opts.outWidth;
        // The sample factor is based on width alone. For example, outWidth 3000 and maxSize 1000
        // give 3, and a width at or below maxSize keeps 1. The decoder may round the factor down
        // to a power of two.
        int be = 1;
        if (max > maxSize) {
            be = max / maxSize;
        }

        opts.inSampleSize = be;
        // The bounds flag must be cleared, or the second decode would also return no pixels.
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, opts);
    }

    /**
     * 压缩图片
     */
    public static ByteArrayOutputStream compress(Bitmap bitmap, long maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first attempt is at full quality, so a bitmap that already fits is encoded only
        // once.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 99;
        while (baos.toByteArray().length > maxSize) { // 判断如果图片大于maxSize字节,则压缩图片
            // Quality runs 100, 96, 93, and so on down to 3 and then 0. The loop stops when the
            // size fits or the next step would fall below 0, so the result can still exceed
            // maxSize.
            options -= 3;// 每次都减少3
            if (options < 0) { // 最小也就是0
                break;
            }
            // The stream is cleared before each attempt so that only the latest encoding is
            // measured and returned.
            baos.reset(); // 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        return baos;
    }

    /**
     * 压缩本地图片并覆盖保存
     *
     * @param buff     未使用
     * @param fileName 本地图片的文件名
     */
    public static int saveNativeCompressionImage(byte[] buff, String fileName) {
        // The bytes are passed through, but the overload called reads and overwrites the file
        // itself.
        return saveNativeCompressionImage(buff, fileName, COMPRESS_MAX_SIZE);
    }

    /**
     * 保存图片到本地
     *
     * @param buff     图片的byte[]
     * @param fileName 保存的文件名
     */
    public static int saveImage(byte[] buff, String fileName) {
        long a = System.currentTimeMillis();

        FileOutputStream fos = null;

        try {
            File file = new File(fileName);
            fos = new FileOutputStream(file);
            // The bytes are written as given, with no decoding or re-encoding.
            fos.write(buff, 0, buff.length);
            fos.flush();

            long b = System.currentTimeMillis();
            if (DEBUG) {
                logD("拍照保存使用了" + (b - a) + "ms");
            }

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }

        return -1;
    }

    /**
     * 保存图片到本地
     *
     * @param buff               图片的byte[]
     * @param fileName           保存的文件名
     * @param cropXRate          开始坐标X百分比
     * @param cropWidthOffsetof  截取图片宽度百分比
     * @param cropYRate          开始坐标Y百分比
     * @param cropHeightOffsetof 截取图片高度百分比
     */
    public static int saveImage(byte[] buff, String fileName, float cropXRate, float cropWidthOffsetof, float cropYRate, float cropHeightOffsetof) {
        // If the bytes cannot be decoded, origin is null and saveCropBitmap returns -1.
        Bitmap origin = BitmapFactory.decodeByteArray(buff, 0, buff.length);
        return saveCropBitmap(origin, fileName, cropXRate, cropWidthOffsetof, cropYRate, cropHeightOffsetof);
    }

    /**
     * 保存图片到本地
     *
     * @param origin             Bitmap
     * @param fileName           保存的文件名
     * @param cropXRate          开始坐标X百分比
     * @param cropWidthOffsetof  截取图片宽度百分比
     * @param cropYRate          开始坐标Y百分比
     * @param cropHeightOffsetof 截取图片高度百分比
     */
    public static int saveCropBitmap(Bitmap origin, String fileName, float cropXRate, float cropWidthOffsetof, float cropYRate, float cropHeightOffsetof) {
        if (origin == null) {
            return -1;
        }

        long a = System.currentTimeMillis();

        FileOutputStream fos = null;
        try {
            Bitmap finalBitmap = cropBitmap(origin, cropXRate, cropWidthOffsetof, cropYRate, cropHeightOffsetof);
            // When cropping yields no bitmap, nothing is written and the method falls through to
            // -1.
            if (finalBitmap != null) {
                File file = new File(fileName);
                fos = new FileOutputStream(file);
                // The crop is saved as a JPEG at quality 100, whatever format the input had.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();

                long b = System.currentTimeMillis();
                if (DEBUG) {
                    logD("拍照保存使用了" + (b - a) + "ms");
                }

                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }

        return -1;
    }

    /**
     * 裁剪图片
     *
     * @param bitmap             原图
     * @param x                  开始坐标X百分比
     * @param cropWidthOffsetof  截取图片宽度百分比
     * @param y                  开始坐标Y百分比
     * @param cropHeightOffsetof 截取图片高度百分比
     * @return 裁剪后的图像
     */
    public static Bitmap cropBitmap(Bitmap bitmap, float x, float cropWidthOffsetof, float y, float cropHeightOffsetof) {
        long a = System.currentTimeMillis();

        int cropBitmapWidth = bitmap.getWidth();
        int cropBitmapHeight = bitmap.getHeight();
        // The rates are fractions of the full size and are truncated toward zero. For example, a
        // width of 1000 with x 0.25 starts at column 250.
        int faceX = (int) (cropBitmapWidth * x);
        int faceY = (int) (cropBitmapHeight * y);
        int faceWidth = (int) (cropBitmapWidth * cropWidthOffsetof);
        int faceHeight = (int) (cropBitmapHeight * cropHeightOffsetof);

        // A width or height rate that truncates to 0 means "to the edge". For example, with width
        // 1000, x 0.2 and a width rate of 0, the crop is 800 wide. Otherwise the rectangle has to
        // fit inside the bitmap, or createBitmap throws.
        Bitmap finalBitmap = Bitmap.createBitmap(bitmap, faceX, faceY,
                faceWidth == 0 ? bitmap.getWidth() - faceX : faceWidth,
                faceHeight == 0 ? bitmap.getHeight() - faceY : faceHeight, null, false);
        // The input bitmap is recycled unless it is itself the result, so callers must use only
        // the returned bitmap, even when they passed it to saveCropBitmap.
        if (finalBitmap != bitmap) {
            bitmap.recycle();
        }
        long b = System.currentTimeMillis();
        if (DEBUG) {
            logD("拍照裁剪使用了" + (b - a) + "ms");
        }

        return finalBitmap;
    }

    /**
     * 保存图片到本地
     *
     * @param bitmap 原图
     * @return true成功
     */
    public static boolean saveBitmap(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return false;
        }

        long a = System.currentTimeMillis();

        FileOutputStream fos = null;
        try {
            File file = new File(fileName);
            // Missing parent directories are created so that opening the stream does not fail on a
            // new path.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // An existing file is deleted and created again before writing, so the result never
            // holds leftover bytes.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            long b = System.currentTimeMillis();
            if (DEBUG) {
                logD("拍照保存使用了" + (b - a) + "ms");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }

        return false;
    }

    /**
     * 原生压缩图片，并图片写入本地
     *
     * @param bitmap
     */
    public static int saveNativeCompressionImage(Bitmap bitmap, String fileName) {
        return saveNativeCompressionImage(bitmap, fileName, COMPRESS_MAX_SIZE);
    }

    /**
     * 原生压缩图片，并图片写入本地
     *
     * @param bitmap
     * @param fileName
     * @param compressMaxSize 压缩最大字节数
     */
    public static int saveNativeCompressionImage(Bitmap bitmap, String fileName, long compressMaxSize) {
        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            fileOutputStream = new FileOutputStream(fileName);
            // Compression runs entirely in memory through compress. Only the final bytes reach the
            // file, which has already been opened, and so truncated, at this point.
            baos = compress(bitmap, compressMaxSize);
            fileOutputStream.write(baos.toByteArray());
            fileOutputStream.flush();
            // The finally block closes both streams before the 1 is returned.
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            logD("压缩失败!" + e.getMessage());
        } finally {
            close(fileOutputStream, baos);
        }

        return -1;
    }

    /**
     * 压缩图片
     *
     * @param fileName
     */
    public static Bitmap getScaleBitmap(String fileName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, opts);
        // The bounds are read first, and the flag is cleared before the real decode, as in
        // decodeFile.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = calculateSampleSize(opts);
        return BitmapFactory.decodeFile(fileName, opts);
    }


    /**
     * Picks the factor from the longer side so that it ends up at about 2000 pixels or less. For
     * example, 4000x3000 gives 4000 / 2000 = 2, while 3999 wide gives 1, because integer division
     * rounds down.
     */
    private static int calculateSampleSize(BitmapFactory.Options opts) {
        int sample = 1;
        int maxValue = 2000;
        if (opts.outHeight > maxValue || opts.outWidth > maxValue) {
            if (opts.outHeight > opts.outWidth) {
                sample = opts.outHeight / maxValue;
            } else {
                sample = opts.outWidth / maxValue;
            }
        }

        // Keeps the factor at least 1, the smallest value the decoder treats as no subsampling.
        if (sample < 1) {
            sample = 1;
        }

        return sample;
    }

    /**
     * 矩阵压缩图片
     *
     * @param image
     * @param maxSize
     */
    public static Bitmap matrixCompressionBitmap(Bitmap image, long maxSize) {
        long a = System.currentTimeMillis();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This JPEG at quality 85 only measures the current size. The same quality is used for
        // every later check.
        image.compress(Bitmap.CompressFormat.JPEG, 85, baos);// 质量压缩方法
        float raw = baos.toByteArray().length;
        // The JPEG size is taken as roughly proportional to the pixel count, which grows with the
        // square of the linear scale. For example, raw 800000 bytes and maxSize 200000 give
        // sqrt(0.25) = 0.5, so a quarter of the pixels. If raw is already below maxSize, the scale
        // is held at 1 so the image is never enlarged.
        float scale = Math.min(1f, (float) Math.sqrt(maxSize / raw));// 求出已达到最大的压缩率，重新压缩图片
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The filter flag is true so that downscaling smooths pixels. The input image is left
        // unrecycled.
        Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        baos.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);//压缩到目标大小
        // The sqrt estimate can still miss, so each pass shrinks both sides to 90% and re-encodes
        // until the size fits. For example, a 1000-pixel side becomes 900, then 810.
        while (baos.toByteArray().length > maxSize) {
            float value = 0.9f;
            matrix.setScale(value, value);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        }

        long b = System.currentTimeMillis();
        if (DEBUG) {
            logD("matrixCompressionBitmap 使用了" + (b - a) + "ms");
        }
        return bitmap;
    }

    /**
     * 压缩本地图片并覆盖保存
     *
     * @param buff     未使用
     * @param fileName 本地图片的文件名
     * @param compressMaxSize 压缩最大字节数
     */
    public static int saveNativeCompressionImage(byte[] buff, String fileName, long compressMaxSize) {
        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            // The file is decoded before the output stream is opened, because opening it truncates
            // the same file. Reversing the order would decode an empty file.
            Bitmap bitmap = BitmapFactory.decodeFile(fileName);
            baos = compress(bitmap, compressMaxSize);
            // The compressed bytes replace the original file in place.
            fileOutputStream = new FileOutputStream(fileName);
            fileOutputStream.write(baos.toByteArray());
            fileOutputStream.flush();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            logD("压缩失败!" + e.getMessage());
        } finally {
            close(fileOutputStream, baos);
        }

        return -1;
    }

    /**
     * 等比例缩放
     *
     * @param origin
     * @param ratio
     */
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }

        int height = origin.getHeight();
        int width = origin.getWidth();
        Matrix matrix = new Matrix();
        // The same ratio on both axes keeps the aspect ratio. For example, 0.5 turns 800x600 into
        // 400x300.
        matrix.postScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // The input is recycled only when a new bitmap came back and it is not already recycled,
        // so callers must keep only the returned bitmap.
        if (newBM != origin && !origin.isRecycled()) {
            origin.recycle();
        }

        return newBM;
    }

    /**
     * 缩放到指定宽高
     *
     * @param origin
     * @param newWidth
     * @param newHeight
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }

        int height = origin.getHeight();
        int width = origin.getWidth();
        // Each axis is scaled on its own, so the aspect ratio can change. For example, 800x600 to
        // 400x400 gives factors 0.5 and 0.667.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // As in the ratio overload, the input is invalid after this call unless it was returned
        // unchanged.
        if (newBM != origin && !origin.isRecycled()) {
            origin.recycle();
        }

        return newBM;
    }


    /**
     * 关闭流的集合
     */
    private static void close(Closeable... closeables) {
        if (closeables != null) {
            try {
                // Null entries are skipped, so callers can pass streams that were never opened.
                for (Closeable fos : closeables) {
                    if (null != fos) {
                        fos.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 调试打印
     *
     * @param msg
     */
    private static void logD(String msg) {
        // Messages are logged at error level under TAG.
        Log.e(TAG, msg);
    }

    /**
     * While this is false, every timing message is skipped. Failure messages from
     * saveNativeCompressionImage call logD directly and are still logged.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "ImageUtil";
}
