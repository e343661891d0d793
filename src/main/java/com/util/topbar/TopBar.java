package com.util.topbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarino.R;

/**
 * The title bar of the screens: a back button (R.id.iv_back, wired by ActivityFrame.initTopBar)
 * and a title.
 */
public class TopBar extends RelativeLayout {

    private TextView mTitle;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_topbar, this, true);
        mTitle = (TextView) findViewById(R.id.tv_topbar_title);
    }

    public void setMText(String text) {
        mTitle.setText(text);
    }
}
