package com.quarino.my;

import android.graphics.Bitmap;

/**
 * Stack blur: each pixel becomes the mean of its neighbours within radius, weighted by
 * radius + 1 - distance, across and then down. The triangle weights are applied as two box sums
 * in each direction, so the cost does not grow with the radius.
 */
public class FastBlur {

    /**
     * Blurs sentBitmap (ARGB_8888) in place when canReuseInBitmap and it is mutable, else a copy,
     * and returns the blurred bitmap. A radius below 1 returns it unblurred.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] channel = new int[w * h];
        int[] tmp = new int[w * h];
        int lo = radius / 2;
        int hi = radius - lo;
        int div = (radius + 1) * (radius + 1);
        for (int shift = 0; shift < 32; shift += 8) {
            for (int i = 0; i < pix.length; i++) {
                channel[i] = (pix[i] >>> shift) & 0xff;
            }
            // across: two boxes of radius + 1 pixels make the triangle of 2 * radius + 1
            boxSum(channel, tmp, h, w, w, 1, lo, hi);
            boxSum(tmp, channel, h, w, w, 1, hi, lo);
            for (int i = 0; i < channel.length; i++) {
                channel[i] = (channel[i] + div / 2) / div;
            }
            // down
            boxSum(channel, tmp, w, h, 1, w, lo, hi);
            boxSum(tmp, channel, w, h, 1, w, hi, lo);
            for (int i = 0; i < pix.length; i++) {
                int v = (channel[i] + div / 2) / div;
                pix[i] = (pix[i] & ~(0xff << shift)) | (v << shift);
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * For each of lines lines of len values (line l starts at l * lineStep, values step apart),
     * writes into dst the sum of src over the window [i - before, i + after]; positions past the
     * ends take the value at the end.
     */
    private static void boxSum(int[] src, int[] dst, int lines, int len, int lineStep, int step,
                               int before, int after) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int sum = 0;
            for (int d = -before; d <= after; d++) {
                sum += src[base + clamp(d, len) * step];
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = sum;
                sum += src[base + clamp(i + after + 1, len) * step] - src[base + clamp(i - before, len) * step];
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
