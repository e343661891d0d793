package com.quarino.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.tools.LogUtil;

/**
 * Told of app installs, updates and removals while an update downloads (DownloadAppUtil registers it).
 */
public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(intent.getAction() + " " + intent.getDataString());
    }
}
