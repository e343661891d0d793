/*
 * Share callback screen that keeps the library parent's handling and only sets its own layout
 * after the parent's onCreate runs.
 */
package com.quarino;

import android.os.Bundle;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wbshare);
    }

}
