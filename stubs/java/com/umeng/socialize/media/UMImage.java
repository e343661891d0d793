// Plain stand-in for Umeng's share SDK (com.umeng.socialize): the image of a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public enum CompressStyle { QUALITY }

    public CompressStyle compressStyle;

    public UMImage(Context context, String url) {
    }
}
