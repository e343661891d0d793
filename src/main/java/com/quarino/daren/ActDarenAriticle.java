/*
 * Shows one article, picked by the "aid" extra, in a WebView, with a comment list, a comment box
 * and a share board below it. onCreate runs initView first. initView reads the extras and sets up
 * the views. Then it either fetches the article JSON, widens its images with Jsoup and loads that
 * HTML (shareOn false), or loads the article page by URL (shareOn true). Only when shareOn is true
 * does initData then fetch the article bean and the comments. The fetched bean is shared state:
 * the share button does nothing until it is set, and onclick reads its title, description and
 * avatar for every platform. Sending a comment posts it, then reloads the list through
 * initComments.
 */
package com.quarino.daren;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarino.R;
import com.quarino.javabean.CommentListBean;
import com.quarino.javabean.DarenArticleBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.util.topbar.TopBar;
import com.utils.app.ActivityFrame;
import com.utils.controller.simple.ListViewScroll;
import com.utils.controller.simple.WebViewScroll;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.DpOrSp2PxUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**达人文章*/
public class ActDarenAriticle extends ActivityFrame implements View.OnClickListener, UMShareListener, ShareBoardlistener {
    private TopBar topbar;
    private WebViewScroll mWebView;
    /**
     * Holds the same list object for the life of the screen: initComments clears and refills it,
     * then hands it to a new adapter.
     */
    private List<CommentListBean.BodyBean> firstCommentList;
    private AdapterDarenAriticle adapter;
    private ListViewScroll lv;
    /**
     * Stays null until an article request returns. onClick checks it before building the share
     * board.
     */
    private DarenArticleBean.BodyBean bean;
    private LinearLayout mGroup;
    private String aid;
    private EditText edit;
    /**
     * Becomes true the first time a finger lifts while the scroll view sits at its very bottom,
     * and nothing here sets it back to false.
     */
    private boolean isAllShow = false;
    /**
     * Read from the extras with a default of true. It picks the layout, how the article loads, and
     * whether initData runs at all.
     */
    private boolean shareOn;
    //文章标题
    private TextView mTitle;
    private boolean isLastRow = false;
    private String title;
    private TextView tvSend;
    /**
     * Built from the article avatar when the share button is pressed, then reused by every branch
     * of onclick.
     */
    private UMImage mUMImage;
    private ShareAction shareAction;
    /**
     * Built once at the end of initView and passed to every share board open.
     */
    private ShareBoardConfig config;

    /**
     * initView must run before initData because it sets aid and shareOn, which initData and its
     * requests use.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_darenarticle);
        initView();
        if(shareOn)initData();
    }

    private void initView() {
        // Precondition: the starting Intent must carry an extras Bundle. getExtras returns null
        // otherwise, and this call would throw.
        aid = getIntent().getExtras().getString("aid");
        shareOn = getIntent().getExtras().getBoolean("shareOn", true);
        title = getIntent().getExtras().getString("title");
        firstCommentList = new ArrayList<>();
        topbar = (TopBar) findViewById(R.id.topbar);
        topbar.bringToFront();
        edit = (EditText) findViewById(R.id.edit);
        // Rewraps the existing hint in a span so only its size changes: 16 with dip set to true,
        // across the whole hint from 0 to its length.
        CharSequence hint = edit.getHint();
        SpannableString ss = new SpannableString(hint);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        edit.setHintTextColor(getResources().getColor(R.color.gray_login));
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit.setHint(new SpannedString(ss));
        lv = (ListViewScroll) findViewById(R.id.lv);
        Button share = (Button) findViewById(R.id.btn_share);
        share.setOnClickListener(this);
        mGroup = (LinearLayout) findViewById(R.id.ll_group);
        mTitle = (TextView) findViewById(R.id.txt_title);
        // Without sharing, the share button and its group are hidden and the plain title from the
        // extras is shown instead.
        if(!shareOn){
            share.setVisibility(View.GONE);
            mGroup.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
        //导入webview布局
        mWebView = (WebViewScroll) findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        //去掉WebView不滚动问题
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            // Returning true for ACTION_MOVE keeps drags away from the WebView's own touch
            // handling, so the enclosing scroll view moves the page. Every other action returns
            // false and reaches the WebView as usual.
            @Override public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;

                }
                return false;
            }
        });
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocus();
        WebSettings settings = mWebView.getSettings();
        // JavaScript on, a single-column layout and zoom off, so the article reflows to the view
        // width rather than being pinched.
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        mWebView.setBackgroundResource(android.R.color.transparent);
        if(!shareOn){
            // Changes the existing layout params in place: 8 dp margins on the left, top and
            // right, and 0 dp at the bottom.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
            params.setMargins(DpOrSp2PxUtil.dp2pxConvertInt(this,8), DpOrSp2PxUtil.dp2pxConvertInt(this,8), DpOrSp2PxUtil.dp2pxConvertInt(this,8), DpOrSp2PxUtil.dp2pxConvertInt(this,0));
            // Asks for the article JSON by id. The overridden callbacks handle the reply, and an
            // error shows a long toast.
            new HttpUtil(AppURL.articleContent+aid, this, false) {

                @Override protected void onUIThreadError(String errcode, String errmsg) {
                    super.onUIThreadError(errcode, errmsg);
                    Toasts.showLong("当前页暂时无法加载，请尝试加载别的页面！");
                }
                @Override protected void onUIThread(String result) {
                    Gson gson = new Gson();
                    DarenArticleBean darenArticleBean = gson.fromJson(result, DarenArticleBean.class);
                    bean = darenArticleBean.getBody();

                    // Parses the article body HTML and gives every img tag the style width:100%.
                    // For example, a 1200 px image in a 360 px-wide WebView is drawn 360 px wide.
                    Document doc_Dis = Jsoup.parse(bean.getContent());
                    //获取HTML文本中的Img元素
                    Elements ele_Img = doc_Dis.getElementsByTag("img");
                    if (ele_Img.size() != 0) {
                        for (Element element : ele_Img) {
                            //修改img的代码
                            element.attr("style", "width:100%");
                        }
                    }
                    //修改后的HTML代码
                    String newHtmlContent = doc_Dis.toString();
                    // A null base URL means relative links in the article have no page to resolve
                    // against. The HTML is passed as a string, so no network page load happens
                    // here.
                    mWebView.loadDataWithBaseURL(null, newHtmlContent, "text/html", "charset=UTF-8", null);
                }

                @Override protected void onFailure() {

                }
            };
        }
        else mWebView.loadUrl("http://api.app-host.example:8085/article/" + aid);

        tvSend = (TextView) findViewById(R.id.tvsend);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Checks run in order: a missing article id first, then an empty box. The trim
                // only affects the check; the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(aid)) {
                    Toasts.showLong("没有文章id");
                } else if (TextUtils.isEmpty(edit.getText().toString().trim())) {
                    Toasts.showLong("请输入评价详情");
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("entityId", aid);
                    // The stored user id goes with the comment as "uid", and the same id is later
                    // used as visitorId when reading comments.
                    map.put("uid", SharePreferenceMy.getUserId(ActDarenAriticle.this));
                    map.put("content", edit.getText().toString());
                    map.put("type", "article");
                    new HttpUtil(AppURL.comment, map, ActDarenAriticle.this, false) {

                        // On success the box is emptied and the whole comment list is fetched
                        // again, so the new comment shows up.
                        @Override protected void onUIThread(String result) {
                            edit.setText("");

                            initComments();
                        }

                        @Override protected void onFailure() {

                        }
                    };
                }
            }
        });

        final ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
        final View contentView = scrollview.getChildAt(0);
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (!isAllShow) {
                            // The bottom test compares the child's full height with scroll offset
                            // plus viewport height. For example, content 2000, viewport 800 and
                            // scrollY 1200 give 2000 == 2000, which is the bottom. Returning false
                            // leaves scrolling untouched.
                            if (contentView.getMeasuredHeight() == scrollview.getScrollY() + scrollview.getHeight()) {
                                isAllShow = true;
                            }
                        }

                        break;
                }
                return false;
            }
        });
        config = new ShareBoardConfig();
        config.setTitleText("请选择分享平台");
    }

    /**
     * Fetches the article only to fill bean for sharing. The comments request starts right after
     * without waiting for this reply, so the two can finish in either order.
     */
    private void initData() {
        new HttpUtil(AppURL.articleContent + aid, this, false) {

            @Override protected void onUIThreadError(String errcode, String errmsg) {
                super.onUIThreadError(errcode, errmsg);
                Toasts.showLong("当前页暂时无法加载，请尝试加载别的页面！");
            }
            @Override protected void onUIThread(String result) {
                Gson gson = new Gson();
                DarenArticleBean darenArticleBean = gson.fromJson(result, DarenArticleBean.class);
                bean = darenArticleBean.getBody();

            }

            @Override protected void onFailure() {

            }
        };
        initComments();
    }

    /**
     * Reads comments with the article id as eid, the type "article" and the current user as
     * visitorId.
     */
    private void initComments() {
        new HttpUtil(AppURL.comment + "?eid=" + aid + "&type=article&visitorId=" + SharePreferenceMy.getUserId(this), this, false) {
            @Override protected void onUIThread(String result) {
                Gson gson = new Gson();
                CommentListBean commentListBean = gson.fromJson(result, CommentListBean.class);
                List<CommentListBean.BodyBean> bodyBeen = commentListBean.getBody();

                // Clears and refills rather than reassigning, so the list object given to the
                // adapter stays the same.
                firstCommentList.clear();
                firstCommentList.addAll(bodyBeen);

                adapter = new AdapterDarenAriticle(ActDarenAriticle.this, firstCommentList);
                lv.setAdapter(adapter);
            }

            @Override protected void onFailure() {
            }
        };
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                //分享
                if (bean == null) break;
                // The share image comes from the article's avatar URL and is compressed for
                // quality.
                mUMImage = new UMImage(ActDarenAriticle.this,bean.getAvatar());
                mUMImage.compressStyle = UMImage.CompressStyle.QUALITY;
                // Shows seven platforms. Setting this as the board callback sends a tap to
                // onclick, which builds the real share.
                shareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS).setShareboardclickCallback(this);

                shareAction.open(config);
                break;
        }
    }

    /**
     * Every completed share shows a success toast except SMS.
     */
    @Override public void onResult(SHARE_MEDIA share_media) {
        if (share_media != SHARE_MEDIA.SMS) {
            Toasts.showShort("分享成功");
        }
    }

    @Override public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        LogUtil.e("分享失败！");
    }

    @Override public void onCancel(SHARE_MEDIA share_media) {
        LogUtil.e("取消分享！");
    }

    /**
     * Passes activity results on to the share API so that results coming back from platform apps
     * reach the share callbacks.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases the share API's hold on this activity once the screen is destroyed.
        UMShareAPI.get(this).release();
    }

    /**
     * Each case builds its own ShareAction for the tapped platform, all pointing at the same
     * article page keyed by aid and using the image from onClick. SMS sends only the title as
     * text, while the others send title and description. Any platform not listed does nothing.
     */
    @Override public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

        switch (share_media) {
            case SMS:
                new ShareAction(this).withText(bean.getTitle()).withTargetUrl(
                        "http://api.app-host.example/static/app/app-mobile/v/article/article.html?articleId=" + aid).withMedia(
                        mUMImage).setPlatform(SHARE_MEDIA.SMS).setCallback(this).setShareboardclickCallback(this).share();
                break;
            case QQ:
                new ShareAction(this).withTitle(bean.getTitle()).withText(bean.getDescription()).withTargetUrl(
                        "http://api.app-host.example/static/app/app-mobile/v/article/article.html?articleId=" + aid).withMedia(
                        mUMImage).setPlatform(SHARE_MEDIA.QQ).setCallback(this).setShareboardclickCallback(this).share();
                break;
            case WEIXIN:
                new ShareAction(this).withTitle(bean.getTitle()).withText(bean.getDescription()).withTargetUrl(
                        "http://api.app-host.example/static/app/app-mobile/v/article/article.html?articleId=" + aid).withMedia(
                        mUMImage).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(this).setShareboardclickCallback(this).share();
                break;

            case WEIXIN_CIRCLE:
                new ShareAction(this).withTitle(bean.getTitle()).withText(bean.getDescription()).withTargetUrl(
                        "http://api.app-host.example/static/app/app-mobile/v/article/article.html?articleId=" + aid).withMedia(
                        mUMImage).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(this).setShareboardclickCallback(this).share();
                break;
            case WEIXIN_FAVORITE:
                new ShareAction(this).withTitle(bean.getTitle()).withText(bean.getDescription()).withTargetUrl(
                        "http://api.app-host.example/static/app/app-mobile/v/article/article.html?articleId=" + aid).withMedia(
                        mUMImage).setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE).setCallback(this).setShareboardclickCallback(this).share();
                break;

            case QZONE:
                new ShareAction(this).withTitle(bean.getTitle()).withText(bean.getDescription()).withTargetUrl(
                        "http://api.app-host.example/static/app/app-mobile/v/article/article.html?articleId=" + aid).withMedia(
                        mUMImage).setPlatform(SHARE_MEDIA.QZONE).setCallback(this).setShareboardclickCallback(this).share();
                break;
            case SINA:
                new ShareAction(this).withTitle(bean.getTitle()).withText(bean.getDescription()).withTargetUrl(
                        "http://api.app-host.example/static/app/app-mobile/v/article/article.html?articleId=" + aid).withMedia(
                        mUMImage).setPlatform(SHARE_MEDIA.SINA).setCallback(this).setShareboardclickCallback(this).share();
                break;
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Closes the share board if one was opened, then drops the reference so a later press
        // starts fresh.
        if (shareAction != null) {
            shareAction.close();
        }
        shareAction = null;
    }
}
