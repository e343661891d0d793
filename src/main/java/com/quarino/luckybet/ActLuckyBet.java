package com.quarino.luckybet;

import android.os.Bundle;
import android.widget.TextView;

import com.quarino.R;
import com.utils.app.ActivityFrame;

import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

/**
 * 幸运押注: the game page at the url extra, in the web view the other web games use, under the
 * player's gold (the gold extra; none when home could not fetch it).
 */
public class ActLuckyBet extends ActivityFrame {
    private XWalkView mWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_luckybet);
        if (getIntent().hasExtra("gold")) {
            ((TextView) findViewById(R.id.tv_gold)).setText("金币：" + getIntent().getIntExtra("gold", 0));
        }
        mWeb = (XWalkView) findViewById(R.id.webview);
        XWalkSettings settings = mWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            mWeb.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWeb.onDestroy();
    }
}
