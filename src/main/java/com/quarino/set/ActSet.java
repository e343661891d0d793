/*
 * Settings screen. initView fills a four-row menu through AdapterSet and wires the exit button.
 * One anonymous click listener serves three buttons: btnExit opens a bottom popup, and that
 * popup's confirm and cancel buttons get the same listener, so the switch on view id dispatches
 * all three. Confirm sends a sign-out request and, on success or failure alike, clears stored
 * preferences and opens the pre-login screen. Menu rows open the about, help and feedback screens,
 * or an app-store page.
 */
package com.quarino.set;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quarino.R;
import com.quarino.login.ActPreLogin;
import com.utils.app.ActivityFrame;
import com.utils.controller.simple.ListViewScroll;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ActSet extends ActivityFrame {

    private Button btnExit;
    private ListViewScroll lv;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    /**
     * Holds this activity for calls made inside the nested HttpUtil callbacks, where a bare this
     * would mean the request object.
     */
    final ActSet act = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_set);
        initView();
    }

    private void initView() {
        btnExit = ((Button) findViewById(R.id.btnExit));
        lv = ((ListViewScroll) findViewById(R.id.lv));
        List<String> list = new ArrayList<>();
        list.add("About感观世界");
        list.add("那些常见的问题");
        list.add("意见反馈");
        list.add("给我们鼓励");
        lv.setAdapter(new AdapterSet(ActSet.this,list));
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnExit:
                        // The popup is rebuilt on every exit tap, and popupWindow is replaced by
                        // the newest one, which is the one cancel dismisses.
                        inflater = (LayoutInflater) ActSet.this.getBaseContext().getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = inflater.inflate(R.layout.act_set_popup, null);
                        Button btn_confirm = (Button) popupView.findViewById(R.id.btn_confirm);
                        Button btn_cancle = (Button) popupView.findViewById(R.id.btn_cancle);
                        // Registering this same listener on the popup buttons is what lets confirm
                        // and cancel reach the btn_confirm and btn_cancle cases below.
                        btn_confirm.setOnClickListener(this);
                        btn_cancle.setOnClickListener(this);
                        popupView.setFocusableInTouchMode(true);
                        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams
                                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        popupWindow.setFocusable(true);
                        // Together with the focusable flag, a non-null background lets the back
                        // key or an outside touch dismiss the popup.
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setAnimationStyle(R.style.exit_anim);
                        View rootView = view.getRootView();
                        // Anchoring to the root view at Gravity.BOTTOM with zero offsets places
                        // the full-width popup along the bottom edge of the window.
                        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.btn_confirm:
                        // The URL puts the stored login id between "/userLogin/" and "/signOut".
                        // Both callbacks clear preferences and go to the pre-login screen, so the
                        // user is logged out locally even if the server call fails.
                        new HttpUtil(AppURL.ServerURL + "/userLogin/" + SharePreferenceMy.getUserLoginId
                                (ActSet.this) + "/signOut", null, null, ActSet.this, false, false) {
                            @Override
                            protected void onUIThread(String result) {
                                LogUtil.e(result);
                                SharePreferenceUtil.clear(ActSet.this);
                                act.openActivity(ActPreLogin.class);
                            }

                            @Override
                            protected void onFailure() {
                                SharePreferenceUtil.clear(ActSet.this);
                                act.openActivity(ActPreLogin.class);
                            }
                        };
                        break;
                    case R.id.btn_cancle:
                        popupWindow.dismiss();
                        break;
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the list built above: 0 is about, 1 is help, 2 is
                // feedback and 3 is rating in an app store. Reordering that list requires changing
                // these cases to match.
                switch (position){
                    case 0:
                        openActivity(ActAbout.class);
                        break;
                    case 1:
                        openActivity(ActHelp.class);
                        break;
                    case 2:
                        openActivity(ActAdvice.class);
                        break;
                    case 3:
                        Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.quarino");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        //检测是否有安装应用宝
                        try {
                            // Naming an explicit component targets one store app. If that app is
                            // not installed, startActivity throws ActivityNotFoundException, and
                            // the catch reopens the same page with a plain ACTION_VIEW intent that
                            // a browser can handle.
                            intent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link" +
                                    ".LinkProxyActivity");
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                        break;
                }
            }
        });
    }



}
