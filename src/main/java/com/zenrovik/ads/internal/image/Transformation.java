/*
 * Declares a single bitmap-in, bitmap-out step, implemented here by RoundedCorners.
 */
package com.zenrovik.ads.internal.image;

import android.graphics.Bitmap;

public interface Transformation {

    Bitmap transform(Bitmap toTransform);
}
