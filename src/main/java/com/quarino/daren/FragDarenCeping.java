/*
 * Shows a paged, pull-to-refresh list of articles from AppURL.daren under a header banner fed by
 * AppURL.darenBanner, and opens ActDarenAriticle for a tapped row or banner slide. When offline at
 * start it hides the list and checks connectivity every 1500 ms through mHandler; the first online
 * check calls setView, which builds the adapter and header and then loads the banner and page 0.
 * Pull-down resets page to 0, reloads the banner and sends the rows through updateRes; pull-up
 * increments page and appends. Each reply is decoded with Gson into DarenCePingListBean, and a
 * message of " no content " marks the end of the data.
 */
package com.quarino.daren;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quarino.R;
import com.quarino.javabean.DarenCePingListBean;
import com.quarino.main.MainActivity;
import com.quarino.ui.view.PullToRefreshRecyclerView;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.SpaceItemDecoration;
import com.utils.tools.Toasts;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 达人测评
 */

public class FragDarenCeping extends Fragment implements PullToRefreshBase.OnRefreshListener2,
        AdapterDarenCeping.OnRecylerClickListener, OnBannerClickListener,Handler.Callback {

    /**
     * Message code of the connectivity poll; while offline it is re-posted every 1500 ms, and
     * onDestroyView drops any pending one.
     */
    private static final int INTERNET_INVALID = 100;
    /**
     * UP hands the reply to addRes (first load and pull-up); DOWN hands it to updateRes
     * (pull-down).
     */
    private enum State{UP,DOWN}

    private PullToRefreshRecyclerView mRefresh;
    private RecyclerView mRecycle;
    private AdapterDarenCeping mAdapter;

    /**
     * Zero-based page index. A pull-down resets it to 0 and a pull-up increments it before the
     * request is sent; a failed pull-up or first load takes it back by one.
     */
    private int page = 0 ;
    private View rootView;

    private Banner mBanner;
    /**
     * Banner rows from the latest banner reply; null until the first reply arrives, so banner taps
     * before then do nothing.
     */
    private List<DarenCePingListBean.BodyBean> bannerData;

    private Handler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_daren_ceping, container, false);
        initView();
        return rootView;
    }


    private void initView(){
        // Created before the connectivity check because the offline branch posts to it at once.
        mHandler = new Handler(this);

        mRefresh = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_recycle);
        // BOTH enables pulling either way, which reaches onPullDownToRefresh and
        // onPullUpToRefresh.
        mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mRefresh.setOnRefreshListener(this);
        // Stays hidden until a page reply decides whether there is anything to show.
        mRefresh.setVisibility(View.GONE);

        mRecycle = mRefresh.getRefreshableView();
        // The cast requires the host activity to be an ActivityFrame.
        mRecycle.setLayoutManager(new LinearLayoutManager((ActivityFrame) getActivity(), LinearLayoutManager.VERTICAL,false));

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.DIMEN_6dp);
        mRecycle.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        if (!NetworkUtils.isConnectInternet((ActivityFrame) getActivity())){
            Toasts.showShort("网络错误,请检查您的网络！");
            mRefresh.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(INTERNET_INVALID,1500);
        } else {
            setView();
        }
    }

    private void setView(){
        // Inflated against mRecycle only for its layout params; the adapter places it as the
        // header row.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.frag_daren_ceping_head, mRecycle,false);
        // Starts with no rows; they arrive through addRes and updateRes.
        mAdapter = new AdapterDarenCeping((ActivityFrame) getActivity(),null,"ceping");
        mAdapter.setOnRecylerClickListener(this);
        mAdapter.addHeaderView(headerView);


        mBanner = (Banner) headerView.findViewById(R.id.banner);
        mBanner.setOnBannerClickListener(this);

        mRecycle.setAdapter(mAdapter);
        // Banner and first page are two independent requests, and either may finish first.
        initBanner();
        page = 0;
        initData(page,State.UP);
    }


    //初始化轮播
    private void initBanner(){
        new HttpUtil(AppURL.darenBanner, getActivity(),false) {
            @Override
            protected void onUIThread(String response) {
                DarenCePingListBean darenCePingList = new Gson().fromJson(response, DarenCePingListBean.class);
                // Kept in the field so OnBannerClick can map a slide to its article id.
                bannerData = darenCePingList.getBody();

                ArrayList<String> imageURL = new ArrayList<>();
                // One image per banner row in the same order, so slide k shows bannerData row k.
                for (int i = 0; i < bannerData.size(); i++) {
                    imageURL.add(bannerData.get(i).getAvatar());
                }

                // Each path passed in is an entry of imageURL, so the String cast holds;
                // createImageView returns a SimpleDraweeView, so setImageURI loads through Fresco.
                mBanner.setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        Uri uri = Uri.parse((String) path);
                        imageView.setImageURI(uri);
                    }

                    @Override
                    public ImageView createImageView(Context context) {
                        return new SimpleDraweeView(context);
                    }
                });

                mBanner.setImages(imageURL);
                mBanner.start();
            }
            @Override
            protected void onFailure() {

            }
        };
    }

    /**
     * The page parameter shadows the field and is captured by the callbacks, so they act on the
     * page this request asked for even if a later pull has changed the field; the field itself is
     * reached as FragDarenCeping.this.page.
     */
    private void initData(final int page, final State state){
        new HttpUtil(AppURL.daren + "&page="+page, getActivity(), false) {
            @Override
            protected void onUIThread(String response) {
                DarenCePingListBean darenCePingList = new Gson().fromJson(response, DarenCePingListBean.class);

                List<DarenCePingListBean.BodyBean> bodyBeen = darenCePingList.getBody();

                // The end marker is matched as this exact string, spaces included; the body is
                // still passed to the adapter below.
                if (" no content ".equals(darenCePingList.getMessage())){
                    Toasts.showShort("没有更多数据了");
                    if (page == 0) mRefresh.setVisibility(View.GONE);
                }

                if (state == State.UP){
                    mAdapter.addRes(bodyBeen);
                } else {
                    mAdapter.updateRes(bodyBeen);
                }

                mRefresh.onRefreshComplete();
                // Visible unless page 0 reported no content: an empty page 0 stays hidden, while
                // page 2 with the same message is shown with the rows already loaded.
                if (page != 0 || !" no content ".equals(darenCePingList.getMessage())) mRefresh.setVisibility(View.VISIBLE);

            }
            @Override
            protected void onFailure() {
                // A failed pull-up or first load gives its page back, so the next pull-up asks for it again.
                if (state == State.UP) FragDarenCeping.this.page = page - 1;
                mRefresh.onRefreshComplete();
                // Shown even after an empty first page so the user can pull again.
                mRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onUIThreadError(String errcode, String errmsg) {
                // A server-reported error takes the same rollback path as a network failure.
                super.onUIThreadError(errcode, errmsg);
                onFailure();
            }
        };
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The new page 0 replaces the rows, so the next pull-up asks for page 1.
        page = 0 ;
        initBanner();
        initData(page,State.DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Incremented before the request: after pages 0 and 1 have loaded, page goes from 1 to 2
        // and page 2 is requested.
        page ++ ;
        initData(page,State.UP);
    }

    @Override
    public void passPosition(int position, List<DarenCePingListBean.BodyBean> data) {
        if (data != null) {
            DarenCePingListBean.BodyBean bodyBean = data.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("aid", String.valueOf(bodyBean.getArticleId()));
            bundle.putBoolean("shareOn",true);
            ((ActivityFrame)getActivity()).openActivity(ActDarenAriticle.class, bundle);
        }
    }


    @Override
    public void OnBannerClick(int position) {
        if (bannerData != null) {
            Bundle bundle = new Bundle();
            // Banner positions run one above the bannerData index: position 1 opens
            // bannerData.get(0).
            bundle.putString("aid", String.valueOf(bannerData.get(position-1).getArticleId()));
            bundle.putBoolean("shareOn", true);
            // Requires the host activity to be MainActivity.
            MainActivity act = (MainActivity) getActivity();
            act.openActivity(ActDarenAriticle.class, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps a pending poll from calling setView after the view is gone.
        mHandler.removeMessages(INTERNET_INVALID);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case INTERNET_INVALID:
                if (!NetworkUtils.isConnectInternet((ActivityFrame) getActivity())){
                    // Still offline: check again in 1500 ms.
                    mHandler.sendEmptyMessageDelayed(INTERNET_INVALID,1500);
                } else {
                    // Drops any other pending poll so setView runs once.
                    mHandler.removeMessages(INTERNET_INVALID);
                    mRefresh.setVisibility(View.VISIBLE);
                    setView();
                }

                break;
            default:break;
        }
        return false;
    }
}
