/*
 * Lets the user pick a level with a seek bar and two step buttons. Each progress change is saved
 * and mapped to a level from 1 to 5, which is broadcast through ListenerHub and returned to the
 * caller when the screen closes.
 */
package com.quarino.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.quarino.R;
import com.quarino.listeners.ListenerHub;
import com.utils.app.ActivityFrame;
import com.utils.tools.SharePreferenceMy;

public class ActLevel extends ActivityFrame implements SeekBar.OnSeekBarChangeListener,View.OnClickListener {
    private SeekBar mSeek;
    /**
     * -1 means no progress change has been reported yet, and finish then skips setting a result.
     */
    private int level=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_level);
        initView();
    }
    private void initView(){
        mSeek= (SeekBar) findViewById(R.id.levelline);
        mSeek.setOnSeekBarChangeListener(this);
        // Restores the saved progress. If it differs from the current value, the change callback
        // fires and sets level straight away.
        mSeek.setProgress(SharePreferenceMy.getLevel(this));
        LinearLayout mPlus= (LinearLayout) findViewById(R.id.ll_plus);
        mPlus.setOnClickListener(this);
        LinearLayout mReduce= (LinearLayout) findViewById(R.id.ll_reduce);
        mReduce.setOnClickListener(this);
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SharePreferenceMy.setLevel(this,progress);
        // Bands are 20 wide: 20 gives level 1, 45 gives 3 and anything above 80 gives 5.
        if (progress<=20){
            level=1;
        }else if (progress<=40){
            level=2;
        }else if (progress<=60){
            level=3;
        }else if (progress<=80){
            level=4;
        }else {
            level=5;
        }
        ListenerHub.onLevelChange(level);
    }

    /**
     * Required by the listener interface; drag start and end need no handling because every change
     * is handled in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_reduce:
                int progress2=mSeek.getProgress();
                progress2-=1;
                // The checks keep button steps within 0 to 100, and each accepted step goes
                // through onProgressChanged like a drag.
                if (progress2>=0){
                    mSeek.setProgress(progress2);
                }
                break;
            case R.id.ll_plus:
                int progress=mSeek.getProgress();
                progress+=1;
                if (progress<=100){
                    mSeek.setProgress(progress);
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Only a reported change returns RESULT_OK with the level extra, and setResult must run
        // before super.finish for the caller to receive it.
        if (level>0) {
            Intent intent = new Intent();
            intent.putExtra("level", level);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }
}
