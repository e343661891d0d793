/*
 * Builds the about screen: initTopBar sets the layout and back button, then the title is set, and
 * the version text gets a V before BuildConfig.VERSION_NAME (1.2 shows V1.2).
 */
package com.quarino.set;

import android.os.Bundle;
import android.widget.TextView;

import com.quarino.BuildConfig;
import com.quarino.R;
import com.util.topbar.TopBar;
import com.utils.app.ActivityFrame;

/**
 * 关于页面: the app's name and version.
 */
public class ActAbout extends ActivityFrame {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_about);
        ((TopBar) findViewById(R.id.topbar)).setMText("关于");
        ((TextView) findViewById(R.id.tv_version)).setText("V" + BuildConfig.VERSION_NAME);
    }
}
