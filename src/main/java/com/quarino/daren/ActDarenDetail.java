/*
 * Shows one user's profile. On creation it reads the target uid from the intent extras and fetches
 * that user's info with the signed-in user as visitor. The reply fills in the name, gender label
 * and icon, avatar, follower and following counts and the follow button. The avatar is also
 * decoded to a bitmap through the Fresco pipeline and passed to the main thread through mHandler,
 * where it becomes the header background and is blurred before the next draw. The follow button
 * gets a click handler only when the viewed uid differs from the signed-in user's id. Each follow
 * or unfollow reply updates the local follower count and the stored follow flag.
 */
package com.quarino.daren;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.quarino.R;
import com.quarino.javabean.UserInfoBean;
import com.quarino.my.ActFensi;
import com.quarino.my.ActGuanzhu;
import com.quarino.my.FastBlur;
import com.util.topbar.TopBar;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.BitmapCut;
import com.utils.tools.SharePreferenceMy;

import java.util.HashMap;
import java.util.Map;

public class ActDarenDetail extends ActivityFrame implements Handler.Callback {
    private TopBar mTopbar;
    private ImageView mHeadImg;
    private Handler mHandler;
    private TextView fensi;
    private TextView guanzhu;
    private ImageView iv_sex;
    private TextView sex;
    private SimpleDraweeView touxiang;
    private Bundle bundle;
    private TextView guanzhuta;
    /**
     * Set only by the profile reply; the follow button reads and flips its follow flag, so it has
     * to be loaded before a click.
     */
    private UserInfoBean.BodyBean bodyBean;
    private String uid;
    /**
     * Signed-in user's id; comparing it with uid decides whether this is the user's own profile,
     * which gets no follow click handler.
     */
    private String mUidSelf;
    /**
     * Follower count kept here so follow and unfollow replies can change the shown number without
     * fetching the profile again.
     */
    private int fensiNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because the profile reply and the click handlers use the views,
        // uid and mUidSelf it sets.
        initTopBar(R.layout.act_daren);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        bundle = getIntent().getExtras();
        // The viewed user's id, or an empty string when the extra is absent.
        uid = bundle.getString("uid", "");
        mUidSelf = SharePreferenceMy.getUserId(this);
        // Created on the main thread, so messages sent from the pipeline callback run
        // handleMessage on the UI thread.
        mHandler = new Handler(this);
        fensi = (TextView) findViewById(R.id.fensi);
        guanzhu = (TextView) findViewById(R.id.guanzhu);
        sex = (TextView) findViewById(R.id.txt_sex);
        touxiang = (SimpleDraweeView) findViewById(R.id.touxiang);
        guanzhuta = (TextView) findViewById(R.id.guanzhuta);
        if (mUidSelf.equals(uid)){
            guanzhuta.setBackgroundResource(R.drawable.yiguanzhu_shape);
            guanzhuta.setText("关注Ta");
        }
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        mTopbar = (TopBar) findViewById(R.id.topbar);
        mHeadImg = (ImageView) findViewById(R.id.liner_headimg);
    }

    private void initData() {
        // The uid goes in the path and the caller's id as visitorId, so the reply's follow flag
        // says whether the signed-in user follows this one.
        String url = AppURL.isFollow + uid + "?visitorId=" + SharePreferenceMy.getUserId(this);
        new HttpUtil(url, this, false) {
            @Override
            protected void onUIThread(String result) {
                UserInfoBean userInfoBean = new Gson().fromJson(result,UserInfoBean.class);
                bodyBean = userInfoBean.getBody();
                mTopbar.setMText(bodyBean.getName());
                sex.setText(genderTrans(bodyBean.getGender()));
                // The round avatar view loads the URI itself; the same URI is fetched again below
                // as a plain bitmap for the blurred header.
                touxiang.setImageURI(Uri.parse(bodyBean.getAvatar()));
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(bodyBean.getAvatar()))
                        .setProgressiveRenderingEnabled(true)
                        .build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                DataSource<CloseableReference<CloseableImage>>
                        dataSource = imagePipeline.fetchDecodedImage(imageRequest, mContext);
                // CallerThreadExecutor runs the callback on whichever thread delivers the result,
                // so the bitmap is handed over through mHandler instead of touching views here.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(@Nullable Bitmap bitmap) {
                        if (bitmap == null) return;
                        Message message = Message.obtain();
                        // The pipeline releases its bitmap once this returns, so the handler gets a copy.
                        message.obj = bitmap.copy(bitmap.getConfig(), false);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {

                    }
                }, CallerThreadExecutor.getInstance());

                fensiNo = bodyBean.getFollowerNumber();
                // Count and label are joined with a newline so they show on two lines, e.g. 12
                // above 粉丝.
                fensi.setText(fensiNo+"\n粉丝");
                guanzhu.setText(bodyBean.getFollowingNumber()+"\n关注");
                // Known gender codes pick a matching icon; an empty, null or unrecognised code
                // falls back to sex_buxiang.
                if (!TextUtils.isEmpty(bodyBean.getGender())) {
                    if ("tender".equals(bodyBean.getGender())) {
                        iv_sex.setBackgroundResource(R.drawable.icon_tunv);
                    } else if ("ym".equals(bodyBean.getGender())) {
                        iv_sex.setBackgroundResource(R.drawable.icon_yaonan);
                    } else if ("beast".equals(bodyBean.getGender())) {
                        iv_sex.setBackgroundResource(R.drawable.icon_yeshou);
                    } else if ("yf".equals(bodyBean.getGender())) {
                        iv_sex.setBackgroundResource(R.drawable.icon_shuainv);
                    } else {
                        iv_sex.setBackgroundResource(R.drawable.sex_buxiang);
                    }
                } else {
                    iv_sex.setBackgroundResource(R.drawable.sex_buxiang);
                }
                // On the user's own profile the button keeps the look set in initView and ignores
                // the follow flag.
                if (!mUidSelf.equals(uid)){
                    if (bodyBean.isIsFollow()){
                        guanzhuta.setBackgroundResource(R.drawable.yiguanzhu_shape);
                        guanzhuta.setText("已关注");
                    }else {
                        guanzhuta.setBackgroundResource(R.drawable.guanzhu_shape);
                        guanzhuta.setText("关注Ta");
                    }
                }
            }

            @Override
            protected void onFailure() {

            }
        };
    }

    private void initEvent() {
        fensi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same bundle is passed on, so the opened list is for the viewed uid.
                openActivity(ActFensi.class, bundle);
            }
        });
        guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ActGuanzhu.class, bundle);
            }
        });
        if (!mUidSelf.equals(uid)){
            guanzhuta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current follow flag picks the request: unfollow sends isFollow=false in
                    // the query string, follow posts a form map with the same ids.
                    if (bodyBean.isIsFollow()){
                        new HttpUtil(AppURL.setFollow + "?type=user&uid=" + SharePreferenceMy.getUserId(ActDarenDetail.this)
                                + "&entityId=" + uid + "&entityUid=" + uid+ "&isFollow=false", null,
                                null,
                                ActDarenDetail.this, false, true) {
                            @Override
                            protected void onUIThread(String result) {
                                // The reply only adjusts the local count, e.g. 10 followers shows
                                // 9, and the flag is set to false so the next click follows again.
                                fensiNo = fensiNo - 1;
                                fensi.setText(fensiNo+"\n粉丝");
                                guanzhuta.setBackgroundResource(R.drawable.guanzhu_shape);
                                guanzhuta.setText("关注Ta");
                                bodyBean.setIsFollow(false);
                            }

                            @Override
                            protected void onFailure() {

                            }
                        };
                    }else {
                        Map<String,String> map = new HashMap<>();
                        map.put("type","user");
                        map.put("entityId",uid);
                        map.put("entityUid", uid);
                        //用户id
                        map.put("uid", SharePreferenceMy.getUserId(ActDarenDetail.this));
                        new HttpUtil(AppURL.setFollow, map, ActDarenDetail.this,false) {
                            @Override
                            protected void onUIThread(String result) {
                                // Mirror of the unfollow reply: 10 followers becomes 11 and the
                                // flag becomes true so the next click unfollows.
                                fensiNo = fensiNo + 1;
                                fensi.setText(fensiNo+"\n粉丝");
                                guanzhuta.setBackgroundResource(R.drawable.yiguanzhu_shape);
                                guanzhuta.setText("已关注");
                                bodyBean.setIsFollow(true);
                            }

                            @Override
                            protected void onFailure() {

                            }
                        };
                    }
                }
            });
        }
    }

    private void applyBlur() {
        // Waits until the view is about to draw, so its measured size and drawing cache reflect
        // the background set in handleMessage.
        mHeadImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so each applyBlur call blurs only one frame's image.
                mHeadImg.getViewTreeObserver().removeOnPreDrawListener(this);
                mHeadImg.buildDrawingCache();
                Bitmap bmp = mHeadImg.getDrawingCache();
                blur(bmp, mHeadImg);
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void blur(Bitmap bkg, View view) {
        // With these values a 400x200 header gives a 100x50 overlay blurred with radius 12, which
        // is cheaper than blurring the full-size image.
        float scaleFactor = 4f;
        float radius = 12f;
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor), (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Translation and 1/4 scale map the view's coordinates onto the smaller overlay.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscaled drawing before the blur.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        Drawable imagebakground = new BitmapDrawable(getResources(), overlay);
        // setBackground exists only from API 16; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(imagebakground);
        else
            view.setBackgroundDrawable(imagebakground);
    }

    /**
     * Maps a gender code to a display label: null and the codes f, m and o give 不详, four other
     * codes have their own labels, and any other string returns null.
     */
    private String genderTrans(String gender) {
        String gen = null;
        if (gender == null) {
            gen = "不详";
        } else {
            switch (gender) {
                case "beast":
                    gen = "野兽";
                    break;
                case "ym":
                    gen = "妖男";
                    break;
                case "tender":
                    gen = "兔女";
                    break;
                case "yf":
                    gen = "帅女";
                    break;
                case "f":
                    gen = "不详";
                    break;
                case "m":
                    gen = "不详";
                    break;
                case "o":
                    gen = "不详";
                    break;
            }
        }
        return gen;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Turns the bitmap copied in the subscriber into the header background after
        // BitmapCut.ImageCrop with fixed arguments; applyBlur then reads that background through
        // the drawing cache and replaces it with the blurred version.
        Bitmap bm = BitmapCut.ImageCrop(((Bitmap) msg.obj), 41, 50, false);
        mHeadImg.setBackgroundDrawable(new BitmapDrawable(bm));
        applyBlur();
        // Returning false lets the Handler's own handleMessage run too.
        return false;
    }
}
