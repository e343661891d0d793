package com.utils.tools;

import android.graphics.Bitmap;

public class BitmapCut {

    /**
     * Cuts the largest centred part of bitmap whose width to height is ratioWidth to ratioHeight.
     * With isRecycled the source is recycled afterwards. A null or recycled bitmap gives null.
     */
    public static Bitmap ImageCrop(Bitmap bitmap, int ratioWidth, int ratioHeight, boolean isRecycled) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int nw = w;
        int nh = h;
        if ((long) w * ratioHeight > (long) h * ratioWidth) {
            nw = h * ratioWidth / ratioHeight;
        } else {
            nh = w * ratioHeight / ratioWidth;
        }
        Bitmap bmp = Bitmap.createBitmap(bitmap, (w - nw) / 2, (h - nh) / 2, nw, nh);
        if (isRecycled && bmp != bitmap) {
            bitmap.recycle();
        }
        return bmp;
    }
}
