package com.utils.tools;

import android.graphics.Bitmap;

public class BitmapCut {

    /**
     * Cuts the largest centred part of bitmap whose width to height is num1 to num2. With
     * isRecycled the source is recycled afterwards. A null or recycled bitmap gives null.
     */
    public static Bitmap ImageCrop(Bitmap bitmap, int num1, int num2, boolean isRecycled) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int nw = w;
        int nh = h;
        if ((long) w * num2 > (long) h * num1) {
            nw = h * num1 / num2;
        } else {
            nh = w * num2 / num1;
        }
        Bitmap bmp = Bitmap.createBitmap(bitmap, (w - nw) / 2, (h - nh) / 2, nw, nh);
        if (isRecycled && bmp != bitmap) {
            bitmap.recycle();
        }
        return bmp;
    }
}
