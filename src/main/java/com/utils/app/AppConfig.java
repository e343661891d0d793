package com.utils.app;

import android.os.Environment;

public class AppConfig {

    /**
     * Where the update APK is saved. It ends with a separator, because the file name is appended
     * to it directly.
     */
    public static final String DownloadFilePath = Environment.getExternalStorageDirectory().getPath() + "/quarino/download/";
}
