/*
 * Paged calorie cards. init sizes a ViewPager, attaches CaloriesAdapter and installs a placeholder
 * card, and initAds or setAds later replace the card list. Each BodyBean becomes a CalorieFragment
 * showing a rank icon, the value, a date and a sine wave. In circle mode the list is padded with a
 * copy of the last item at the front and of the first item at the back, and the idle-state
 * listener jumps silently from a copy to its real page so swiping wraps around. AdHandler drives
 * optional auto-advance every SCROLL_INTERVAL ms between startScroll and stopScroll or a touch.
 */
package com.quarino.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarino.R;
import com.quarino.javabean.CalorieListBean;
import com.utils.tools.LogUtil;
import com.utils.tools.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaloriesView extends BaseView {
    // swipe interval in milliseconds
    private static final int SCROLL_INTERVAL = 5000;
    /**
     * Message code for the auto-advance tick. The same code is removed by startScroll before
     * rescheduling, by stopScroll and on detach.
     */
    private static final int MSG_WHAT_SCROLL_AD = 3;

    private AdHandler mHandler;
    private List<CalorieListBean.BodyBean> ads;

    /**
     * Assigned inside init, which runs before field initializers, so it has no initializer.
     * setCircle only affects setAds calls made after it.
     */
    private boolean isCircle;
    /**
     * This initializer runs after init returns, so auto-advance stays off until startScroll is
     * called.
     */
    private boolean isStop = true;
    private boolean showCircle = false;
    private ViewPager calorieViewPager;
    private CaloriesAdapter mAdapter;
    private FragmentManager fm;

    public CaloriesView(Context context) {
        super(context);
    }

    public CaloriesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaloriesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCircle(boolean isCircle) {
        this.isCircle = isCircle;
    }

    /**
     * Called from the BaseView constructor after calories_view is inflated, so findViewById works
     * here. The context must be a FragmentActivity for the cast to succeed.
     */
    @Override
    public void init() {
        fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
        mHandler = new AdHandler();
        isCircle = false;
        calorieViewPager = (ViewPager) findViewById(R.id.calorieViewPager);
        calorieViewPager.clearDisappearingChildren();
        int width = ScreenUtils.getScreenWidth(getContext());
        // The pager height is 60% of the screen width; for example, 1080 px wide gives 648 px.
        int height = (int) (width * 0.6);
        calorieViewPager.getLayoutParams().height = height;
        LogUtil.d("adsView width=" + width + ",height=" + height);
        // ads is still null at this point, so the adapter starts with an empty private list and
        // gets its data through setAds.
        mAdapter =  new CaloriesAdapter(getContext(), fm, ads);
        calorieViewPager.setAdapter(mAdapter);
        this.calorieViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Any press or drag cancels auto-advance, and releasing does not restart
                        // it. Returning false lets the pager still handle the swipe itself.
                        stopScroll();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        calorieViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                calorieViewPager.setCurrentItem(position, true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Wrap-around trace: real items A, B, C become C, A, B, C, A (size 5). Settling on
                // index 0 jumps to 3, the real C, and settling on index 4 jumps to 1, the real A.
                // The jumps pass false so they happen without animation.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (isCircle) {
                        int position = calorieViewPager.getCurrentItem();
                        LogUtil.d("onPageScrollStateChanged state==" + state + ",position=" + position + ",size=" +
                                ads.size());
                        if (position == 0) {
                            position = ads.size() - 2;
                            calorieViewPager.setCurrentItem(position, false);
                        }
                        if (position == ads.size() - 1) {
                            position = 1;
                            calorieViewPager.setCurrentItem(position, false);
                        }
                    }
                }

            }
        });

        // Gives the pager one card before any data arrives.
        initDefaultAds();
        calorieViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.DIMEN_4dp));

    }

    private void initDefaultAds() {
        List<CalorieListBean.BodyBean> mAds = new ArrayList<CalorieListBean.BodyBean>();
        CalorieListBean.BodyBean ad = new CalorieListBean.BodyBean(Parcel.obtain());
        ad.setValue(0.0f);
        // The placeholder card has value 0, today's date as month.day without leading zeros, and
        // rank D.
        ad.setCreateTime(new SimpleDateFormat("M.d").format(new Date()));
        ad.setRank("D");
        mAds.add(ad);
        setAds(mAds);
    }

    public void initAds(List<CalorieListBean.BodyBean> banners) {
        LogUtil.d("initAds banners=" + banners);
        // A null list is ignored here, and setAds also ignores an empty one, so the current cards
        // stay.
        if (banners != null) {
            setAds(banners);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.calories_view;
    }

    public void setAds(List<CalorieListBean.BodyBean> mAds) {
        // Null or empty input leaves the current cards and the scroll state untouched.
        if (mAds != null && mAds.size() != 0) {
            stopScroll();
            if (ads == null)
                ads = new ArrayList<CalorieListBean.BodyBean>();
            // ads is reused rather than replaced. The adapter keeps its own copy, so changes to
            // ads only reach the pager through mAdapter.setAds below.
            ads.clear();
            ads.addAll(mAds);
            // Padding needs at least two real items, so a single item is shown unpadded even in
            // circle mode.
            if (isCircle && ads.size() > 1) {
                fillAdTabsWithCircle();
            } else {
                fillAdTabsNotCircle();
            }
            mAdapter.setAds(ads);
            mAdapter.notifyDataSetChanged();
            // Page selection is posted 100 ms after notifyDataSetChanged rather than set
            // immediately. Circle mode lands on size-2, the last real item (index 3 of C, A, B, C,
            // A); otherwise it lands on size-1, the last item.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCircle) {
                        calorieViewPager.setCurrentItem(ads.size() - 2, false);
                        if (ads.size() > 3) {
                        }
                    } else {
                        calorieViewPager.setCurrentItem(ads.size() - 1, false);
                    }
                }
            }, 100);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending ticks so the handler stops advancing the pager once it is detached.
        mHandler.removeMessages(MSG_WHAT_SCROLL_AD);
    }

    private void fillAdTabsWithCircle() {
        // Order matters: after the first insert, index 1 holds the original first item, so the
        // next line appends a copy of it.
        ads.add(0, ads.get(ads.size() - 1));
        ads.add(ads.get(1));
    }

    private void fillAdTabsNotCircle() {
    }

    public void startScroll() {
        isStop = false;
        LogUtil.d("adViewPager startScroll");
        // Auto-advance starts only when ads holds more than three entries, padding included; for
        // example, two real items padded to four qualify.
        if (ads != null && ads.size() > 3) {
            mHandler.removeMessages(MSG_WHAT_SCROLL_AD);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_AD, SCROLL_INTERVAL);
        }
    }

    public void stopScroll() {
        isStop = true;
        LogUtil.d("adViewPager stopScroll");
        mHandler.removeMessages(MSG_WHAT_SCROLL_AD);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScroll();
    }

    class AdHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_WHAT_SCROLL_AD:
                    LogUtil.d("ads scroll....");
                    // Each tick advances one page to the right and reschedules itself, so ticks
                    // continue until isStop is set. stopScroll also removes any tick already
                    // pending.
                    if (!isStop) {
                        LogUtil.d("count================");
                        try {
                            // Exceptions from scrolling are printed, and the next tick is still
                            // scheduled.
                            CaloriesView.this.calorieViewPager.arrowScroll(View.FOCUS_RIGHT);
                            CaloriesView.this.calorieViewPager.setSoundEffectsEnabled(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_AD, SCROLL_INTERVAL);
                    }
                    break;
            }
        }
    }

    public static class CalorieFragment extends Fragment {
        private CalorieListBean.BodyBean ad;
        private View rootView;

        /**
         * Called from CaloriesAdapter.instantiateItem, so a fragment the pager reuses shows the
         * bean now at its position.
         */
        public void setAd(CalorieListBean.BodyBean ad) {
            this.ad = ad;
            LogUtil.d("rootView=======" + rootView);
        }

        /**
         * The bean travels as a Parcelable argument, so it comes back when the fragment is
         * re-created; the context parameter is not used.
         */
        static CalorieFragment newInstance(Context context, CalorieListBean.BodyBean ad) {
            LogUtil.d("newInstance=======");
            CalorieFragment fragment = new CalorieFragment();
            Bundle args = new Bundle();
            args.putParcelable("ad", ad);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments ad is null. initViews expects ad to be set by the time the view is
            // built.
            ad = getArguments() != null ? (CalorieListBean.BodyBean) getArguments().getParcelable("ad") : null;

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtil.d("onCreateView========");
            rootView = inflater.inflate(R.layout.calorie_item, container, false);
            initViews();
            return rootView;
        }

        private void initViews() {

            ImageView levelIV = (ImageView) rootView.findViewById(R.id.levelIV);
            // Ranks B, C and D map to their own icons; any other rank, including A, shows grade_a.
            if (ad.getRank().equals("B")) {
                levelIV.setImageResource(R.drawable.grade_b);
            } else if (ad.getRank().equals("C")) {
                levelIV.setImageResource(R.drawable.grade_c);
            } else if (ad.getRank().equals("D")) {
                levelIV.setImageResource(R.drawable.grade_d);
            } else {
                levelIV.setImageResource(R.drawable.grade_a);
            }

            TextView calorieTV = (TextView) rootView.findViewById(R.id.calorieTV);
            // The value is printed with a trailing C (for example, 0.0f shows as 0.0C), and the
            // same value sets the sine wave's amplitude below.
            calorieTV.setText(ad.getValue() + "C");

            TextView dateTV = (TextView) rootView.findViewById(R.id.dateTV);
            dateTV.setText(ad.getCreateTime());

            SineWave sineWave = (SineWave) rootView.findViewById(R.id.sineWave);
            sineWave.setAmplifier(ad.getValue());

        }
    }

    /**
     * FragmentStatePagerAdapter that builds one CalorieFragment per bean in its own private list;
     * setAds clears that list and refills it from the caller's.
     */
    public static class CaloriesAdapter extends FragmentStatePagerAdapter {

        private Context context;
        private final List<CalorieListBean.BodyBean> ads;
        private FragmentManager fm;

        public CaloriesAdapter(Context context, FragmentManager fm, List<CalorieListBean.BodyBean> ads) {
            super(fm);
            this.fm = fm;
            // Copying into a private list keeps the adapter independent of the caller's list,
            // which the view's setAds clears and refills.
            this.ads = new ArrayList<>();
            if (ads != null) {
                this.ads.addAll(ads);
            }
            this.context = context;
        }

        @Override
        public int getCount() {
            LogUtil.d("========getCount size=" + ads.size());
            return ads.size();
        }

        @Override
        public int getItemPosition(Object object) {
            LogUtil.d("========getItemPosition object=" + object);
            // Returning POSITION_NONE makes every notifyDataSetChanged discard and recreate all
            // pages, so changed beans are always redrawn.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.d("========getItem position=" + position);
            return CalorieFragment.newInstance(context, ads.get(position));
        }

        public void setAds(List<CalorieListBean.BodyBean> ads) {
            if (ads != null) {
                this.ads.clear();
                addAds(ads);
            }
        }

        private void addAds(List<CalorieListBean.BodyBean> ads) {
            this.ads.addAll(ads);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            LogUtil.d("========destroyItem position=" + position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.d("========instantiateItem position=" + position);
            // The superclass returns the fragment it already holds for this position and calls
            // getItem only when it has none. setAd then gives that fragment the current bean.
            CalorieFragment adFragment = (CalorieFragment) super.instantiateItem(container, position);
            adFragment.setAd(ads.get(position));
            return adFragment;
        }
    }
}
