/*
 * Shows the signed-in user's profile and calorie feed. onCreateView finds the views and routes
 * four taps to onClick. onResume runs initData, which starts two independent requests keyed by the
 * stored user id, and each request's callback fills only its own views. Failures do nothing, so
 * the views keep what they showed before. onPause pauses the calorie view, and the calorie
 * callback starts its scroll again.
 */
package com.quarino.my;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.quarino.R;
import com.quarino.device.ActToys;
import com.quarino.javabean.CalorieListBean;
import com.quarino.javabean.UserInfoBean;
import com.quarino.set.ActSet;
import com.quarino.ui.view.CaloriesView;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.SharePreferenceMy;

/**
 * 我的: my profile and counts, my calorie card, and the entries to settings and the shop. The
 * data is fetched again each time the screen comes back, as follows may have changed.
 */
public class FragMy extends Fragment implements View.OnClickListener {

    private SimpleDraweeView head;
    private TextView name;
    private ImageView ivSex;
    /**
     * fensi and guanzhu each show a count above a caption and also act as the buttons to the fan
     * and follow lists.
     */
    private TextView fensi;
    private TextView guanzhu;
    private CaloriesView caloriesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my, container, false);
        head = (SimpleDraweeView) view.findViewById(R.id.head);
        name = (TextView) view.findViewById(R.id.name);
        ivSex = (ImageView) view.findViewById(R.id.iv_sex);
        fensi = (TextView) view.findViewById(R.id.fensi);
        guanzhu = (TextView) view.findViewById(R.id.guanzhu);
        caloriesView = (CaloriesView) view.findViewById(R.id.caloriesView);
        fensi.setOnClickListener(this);
        guanzhu.setOnClickListener(this);
        view.findViewById(R.id.set).setOnClickListener(this);
        view.findViewById(R.id.toys).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startScroll in the calorie callback, which runs again on the next onResume.
        caloriesView.onPause();
    }

    private void initData() {
        String uid = SharePreferenceMy.getUserId(getActivity());
        // The uid is appended straight to the URL. Either request may finish first, since neither
        // waits for the other.
        new HttpUtil(AppURL.myInfo + uid, getActivity(), false) {
            @Override
            protected void onUIThread(String result) {
                // The body's fields are read without checks, so the response must parse to a
                // UserInfoBean with a body.
                UserInfoBean.BodyBean bodyBean = new Gson().fromJson(result, UserInfoBean.class).getBody();
                name.setText(bodyBean.getName());
                // A null or empty avatar leaves the head's current image in place.
                if (!TextUtils.isEmpty(bodyBean.getAvatar())) {
                    head.setImageURI(Uri.parse(bodyBean.getAvatar()));
                }
                ivSex.setBackgroundResource(sexBadge(bodyBean.getGender()));
                // Count and caption go on two lines; for example, 12 followers gives "12\n粉丝".
                fensi.setText(bodyBean.getFollowerNumber() + "\n粉丝");
                guanzhu.setText(bodyBean.getFollowingNumber() + "\n关注");
            }

            @Override
            protected void onFailure() {

            }
        };
        new HttpUtil(AppURL.calorie + uid, getActivity(), false) {
            @Override
            protected void onUIThread(String result) {
                // The list is set before the scroll starts, so the view scrolls the new entries.
                caloriesView.initAds(new Gson().fromJson(result, CalorieListBean.class).getBody());
                caloriesView.startScroll();
            }

            @Override
            protected void onFailure() {

            }
        };
    }

    /** The badge of a gender code, as on a user's profile (ActDarenDetail). */
    private static int sexBadge(String gender) {
        // Each literal calls equals, so a null gender falls through to the default badge, as any
        // unknown code does.
        if ("tender".equals(gender)) {
            return R.drawable.icon_tunv;
        } else if ("ym".equals(gender)) {
            return R.drawable.icon_yaonan;
        } else if ("beast".equals(gender)) {
            return R.drawable.icon_yeshou;
        } else if ("yf".equals(gender)) {
            return R.drawable.icon_shuainv;
        }
        return R.drawable.sex_buxiang;
    }

    @Override
    public void onClick(View v) {
        // Assumes the host activity is an ActivityFrame, which supplies openActivity.
        ActivityFrame activity = (ActivityFrame) getActivity();
        switch (v.getId()) {
            case R.id.fensi:
                // No extras: the lists show my own fans and follows.
                activity.openActivity(ActFensi.class);
                break;
            case R.id.guanzhu:
                activity.openActivity(ActGuanzhu.class);
                break;
            case R.id.set:
                activity.openActivity(ActSet.class);
                break;
            case R.id.toys:
                activity.openActivity(ActToys.class);
                break;
        }
    }
}
