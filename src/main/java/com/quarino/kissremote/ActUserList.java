/*
 * Hosts three fragment pages in one container: a danmaku page shown at start, plus follow and fan
 * pages chosen from a radio group. switchPages hides the current fragment and shows the target,
 * reusing one the fragment manager already holds under the class's simple name and otherwise
 * creating it by reflection. isDanmaku records whether the start page is visible, so the back
 * button first returns there and only finishes the activity from that page.
 */
package com.quarino.kissremote;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quarino.R;
import com.utils.app.ActivityFrame;

import java.lang.reflect.InvocationTargetException;

/**
 * Description:热门用户界面
 */

public class ActUserList extends ActivityFrame implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private RadioButton mGuanzhu, mFensi;
    /**
     * The fragment on screen; switchPages hides it before showing the next one, so it has to match
     * what is visible.
     */
    private Fragment mShowFragment;
    private boolean isDanmaku = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initTopBar(R.layout.act_user_list);
        initView();
    }

    private void initView() {
        RadioGroup mController = (RadioGroup) findViewById(R.id.user_controller);
        mController.setOnCheckedChangeListener(this);
        Button mSearch = (Button) findViewById(R.id.btn_search);
        mSearch.setOnClickListener(this);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        mGuanzhu = (RadioButton) findViewById(R.id.rb_controller_guanzhu);
        mFensi = (RadioButton) findViewById(R.id.rb_controller_fensi);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mShowFragment = new FragDanmaku();
        // Tagged with FragDanmaku's simple name so a later switchPages back to this page finds it
        // by tag instead of building a second instance.
        transaction.replace(R.id.user_container, mShowFragment, FragDanmaku.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_controller_guanzhu:
                isDanmaku = false;
                switchPages(FragGuanzhu.class.getSimpleName(), FragGuanzhu.class);
                break;
            case R.id.rb_controller_fensi:
                isDanmaku = false;
                switchPages(FragFensi.class.getSimpleName(), FragFensi.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back from a follow or fan page unchecks both radio buttons and returns to the
                // danmaku page; back from the danmaku page closes the screen.
                if (isDanmaku) {
                    finish();
                } else {
                    mGuanzhu.setChecked(false);
                    mFensi.setChecked(false);
                    switchPages(FragDanmaku.class.getSimpleName(), FragDanmaku.class);
                    isDanmaku = true;
                }
                break;
            case R.id.btn_search:
                openActivity(ActUserSearch.class);
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void switchPages(String tag, Class<? extends Fragment> cls) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(mShowFragment);
        // A page shown before is found by tag and reused with its state, because hidden pages stay
        // attached to the container.
        mShowFragment = fragmentManager.findFragmentByTag(tag);
        if (mShowFragment != null) {
            transaction.show(mShowFragment);
        } else {
            try {
                // Needs a public no-argument constructor on the fragment class; the reflective
                // exceptions are only printed.
                mShowFragment = cls.getConstructor().newInstance();
            } catch (InstantiationException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            transaction.add(R.id.user_container, mShowFragment, tag);
        }
        transaction.commit();
    }

}
