/*
 * Applies a fixed corner radius to bitmaps by passing each one to
 * TransformationUtils.roundedCorners with the radius given at construction.
 */
package com.zenrovik.ads.internal.image;

import android.graphics.Bitmap;

public class RoundedCorners implements Transformation{
    /** The radius of the rounded corners. */
    private final int roundingRadius;

    public RoundedCorners(int roundingRadius){
        this.roundingRadius = roundingRadius;
    }

    @Override
    public Bitmap transform(Bitmap toTransform){
        return TransformationUtils.roundedCorners(toTransform, roundingRadius);
    }
}
