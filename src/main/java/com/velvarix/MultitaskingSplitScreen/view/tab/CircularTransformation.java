/*
 * Picasso transformation that crops a bitmap to its centred square and paints that square as a
 * circle on a transparent ARGB_8888 bitmap. The radius is half the side minus margin. key includes
 * the margin, so each margin is cached separately.
 */
package com.velvarix.MultitaskingSplitScreen.view.tab;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops an icon to the circle in its centre square, inset by margin pixels (0: the full square).
 */
public class CircularTransformation implements Transformation {

    private final int margin;

    public CircularTransformation(int margin) {
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square; e.g. a 100x60 source gives size 60 and a crop starting at
        // (20, 0).
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f - margin, paint);

        // createBitmap can return the source itself when the crop covers all of it, so the square
        // is recycled separately only when it is a different bitmap.
        if (square != source) square.recycle();
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "circle(margin=" + margin + ")";
    }
}
