/*
 * Hosts the app's three main tabs and handles leaving the app. Each tab is backed by a fragment in
 * frame_container. initView adds the home fragment under its simple class name. Each tab tap goes
 * through onClick, which resets the tab icons and calls switchPages to hide the current fragment
 * and show or create the chosen one, keeping mShowFragment pointing at whichever is visible.
 * onResume registers an incoming-call receiver that onDestroy unregisters. A second back press
 * within two seconds runs logOut, which stops Bluetooth, builds a sign-out request and finishes.
 */
package com.quarino.main;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.quarino.R;
import com.quarino.daren.FragDarenCeping;
import com.quarino.home.FragHome;
import com.quarino.kissremote.CallReceiver;
import com.quarino.my.FragMy;
import com.umeng.analytics.MobclickAgent;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.PublicCallBack;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;
import com.utils.update.UpdateAppUtil;

import java.lang.reflect.InvocationTargetException;

public class MainActivity extends ActivityFrame implements View.OnClickListener {
    private ImageView mHome, mDaren, mMy;
    /**
     * The fragment currently visible in frame_container. switchPages hides it before choosing the
     * next one, so it must be set before the first tab tap, which initView does.
     */
    private Fragment mShowFragment;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 means
     * the first press always shows the hint.
     */
    private long exitTime = 0;
    private CallReceiver callReceiver;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location request.
     */
    private static final int REQUEST_COARSE_LOCATION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        initView();
        // Signs the analytics profile in under the stored user id, so later events are tied to
        // that account.
        MobclickAgent.onProfileSignIn(SharePreferenceMy.getUserId(this));//uid是自己的账号ID

        // Starts a version check; its callback closes the progress dialog once it reports back.
        new UpdateAppUtil(MainActivity.this).checkLatestVersion(new PublicCallBack() {
            @Override
            public void callBack(Object obj) {
                cancelProgressDialog();
            }
        });
    }

    private void initView() {
        mHome = (ImageView) findViewById(R.id.main_home);
        mDaren = (ImageView) findViewById(R.id.main_daren);
        mMy = (ImageView) findViewById(R.id.main_my);
        mHome.setOnClickListener(this);
        mDaren.setOnClickListener(this);
        mMy.setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag used here must equal the one onClick passes for the home tab, the simple class
        // name. Otherwise switchPages would not find this fragment and would add a second home
        // fragment.
        mShowFragment = new FragHome();
        transaction.replace(R.id.frame_container, mShowFragment, FragHome.class.getSimpleName());
        transaction.commit();
    }


    @Override
    public void onClick(View v) {
        // Every icon is reset to its unselected drawable first, then only the tapped one gets its
        // selected drawable, so one tab looks active.
        clearSelection();
        switch (v.getId()) {
            case R.id.main_home:
                mHome.setBackgroundResource(R.drawable.icon_wanju1);
                switchPages(FragHome.class.getSimpleName(), FragHome.class);
                break;
            case R.id.main_daren:
                mDaren.setBackgroundResource(R.drawable.icon_daren1);
                switchPages(FragDarenCeping.class.getSimpleName(), FragDarenCeping.class);
                break;
            case R.id.main_my:
                mMy.setBackgroundResource(R.drawable.icon_wode1);
                switchPages(FragMy.class.getSimpleName(), FragMy.class);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void clearSelection() {
        mHome.setBackgroundResource(R.drawable.icon_wanju0);
        mDaren.setBackgroundResource(R.drawable.icon_daren0);
        mMy.setBackgroundResource(R.drawable.icon_wode0);
    }

    /**
     * Fragments are hidden rather than replaced, so each tab keeps its view and state after its
     * first visit. Tapping the tab already on screen hides and shows the same fragment in one
     * transaction, which leaves it visible.
     */
    private void switchPages(String showFragmentTag, Class<? extends Fragment> classOfFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(mShowFragment);
        // Looks the target up by tag; a miss means this tab has not been opened yet.
        mShowFragment = fm.findFragmentByTag(showFragmentTag);
        if (mShowFragment != null) {
            transaction.show(mShowFragment);
        } else {
            try {
                // Creates the fragment through its public no-argument constructor. It is then
                // added under the same tag so the next visit finds it.
                mShowFragment = classOfFragment.getConstructor().newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            transaction.add(R.id.frame_container, mShowFragment, showFragmentTag);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10 000 ms shows the hint and stores 10 000. A second press at 11 500
        // ms is 1 500 ms later, not over 2 000, so logOut runs. A second press at 12 500 ms would
        // instead show the hint again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toasts.showShort("再按一次退出「感观世界」");
            exitTime = System.currentTimeMillis();
        } else {
            logOut();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver instance is created once and reused on every resume.
        if (callReceiver == null) {
            callReceiver = new CallReceiver();
        }
        //注册通话广播接收者
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        registerReceiver(callReceiver, callFilter);
    }

    public void logOut() {
        // Bluetooth is torn down before the sign-out request is built and the activity finishes.
        MyBluetoothManager.getInstance().destroy();
        // The URL is the server base, the stored login id and signOut. Every callback ignores the
        // outcome, and finish is called right after without depending on them.
        new HttpUtil(AppURL.ServerURL + "/userLogin/" + SharePreferenceMy.getUserLoginId(this) + "/signOut", null, null, this, false, false) {
            @Override
            protected void onUIThread(String jsonResponse) {

            }

            @Override
            protected void onFailure() {

            }

            @Override
            protected void onUIThreadError(String errcode, String msg) {
                super.onUIThreadError(errcode, msg);

            }
        };
        finish();

    }

    @Override
    public void finish() {
        super.finish();
        // Logs each finish call, whether it comes from logOut or elsewhere.
        LogUtil.d("life finish()");
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onResume however the activity ends, with or without
        // finish. It stays registered while paused, so a call still comes in over other screens.
        unregisterReceiver(callReceiver);
        super.onDestroy();
    }

    /**
     * On API 23 and later, asks for coarse location when it is not yet granted, first showing an
     * explanatory toast if the system says a rationale is due. Older versions skip all of this,
     * since they grant the permission at install.
     */
    private void mayRequestLocation() {
        LogUtil.d("mayRequestLocation");
        //进行蓝牙库，地理位置问题处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int coarseLocationPermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(MainActivity.this, "链接蓝牙需要您授予定位权限", Toast.LENGTH_LONG).show();
                }
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_COARSE_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.d("onRequestPermissionsResult");
        // Only the location request code is handled here; other codes go to the superclass.
        if (requestCode == REQUEST_COARSE_LOCATION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, "权限被授予", Toast.LENGTH_SHORT).show();
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, "权限被拒绝", Toast.LENGTH_SHORT).show();
                mayRequestLocation();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
