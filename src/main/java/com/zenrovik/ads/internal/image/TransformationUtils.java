/*
 * Makes a rounded-corner copy of a bitmap. A new ARGB_8888 bitmap of the same size starts fully
 * transparent. One rounded rectangle drawn over all of it with a CLAMP bitmap shader paints the
 * source pixels inside, so the four corners stay transparent and anti-aliasing smooths their
 * edges. The source bitmap is only read.
 */
package com.zenrovik.ads.internal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public final class TransformationUtils {

    private TransformationUtils() {
    }

    /**
     * 把图片裁成圆角
     *
     * @param toTransform    原图
     * @param roundingRadius 圆角半径(像素)
     */
    public static Bitmap roundedCorners(Bitmap toTransform, int roundingRadius) {
        Bitmap result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, result.getWidth(), result.getHeight());
        new Canvas(result).drawRoundRect(rect, roundingRadius, roundingRadius, paint);
        return result;
    }
}
