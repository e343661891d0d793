package com.quarino.kissremote;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarino.R;
import com.quarino.javabean.UserListOnline;

import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Shows users as floating items (avatar and nickname) on the danmaku view, one every 650 ms:
 * FragDanmaku schedules its next batch size*650+6200 ms later, once the last one has crossed.
 */
public class DanmuControl {

    private static final long INTERVAL = 650;
    private final Context mContext;
    private final Handler mHandler = new Handler();
    private IDanmakuView mDanmakuView;

    public DanmuControl(Context context) {
        mContext = context;
    }

    public void setDanmakuView(IDanmakuView danmakuView) {
        mDanmakuView = danmakuView;
    }

    public void addDanmuList(List<UserListOnline.BodyBean> list) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            final UserListOnline.BodyBean bean = list.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View item = LayoutInflater.from(mContext).inflate(R.layout.item_danmu, null);
                    ((SimpleDraweeView) item.findViewById(R.id.head)).setImageURI(bean.getAvatar());
                    ((TextView) item.findViewById(R.id.name)).setText(bean.getName());
                    mDanmakuView.addDanmaku(item);
                }
            }, i * INTERVAL);
        }
    }

    /** Drops the items not yet shown (the page reloads on resume) and stops the floating ones. */
    public void pause() {
        mHandler.removeCallbacksAndMessages(null);
        mDanmakuView.pause();
    }

    public void resume() {
        mDanmakuView.resume();
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mDanmakuView.release();
    }
}
