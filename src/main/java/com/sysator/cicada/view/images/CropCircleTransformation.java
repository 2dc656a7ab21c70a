/*
 * A Glide BitmapTransformation that passes the bitmap, the target size and the pool to
 * TransformationUtils.circleCrop. Cache identity rests on the constant ID: it is written into the
 * disk cache key, and equals and hashCode make every instance equal to every other. Glide
 * therefore treats all instances as one transformation when it matches cached results.
 */
package com.sysator.cicada.view.images;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that crops the image to a circle.
 */
public class CropCircleTransformation extends BitmapTransformation {
    /**
     * Changing this string changes the disk cache key, so results cached under the old key are no
     * longer matched.
     */
    private static final String ID = "com.sysator.cicada.view.images.CropCircleTransformation";

    public CropCircleTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CropCircleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
