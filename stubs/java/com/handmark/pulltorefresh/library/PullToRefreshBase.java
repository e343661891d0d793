// Replacement for Handmark's Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry
// serves: a small pull-to-refresh. A pull past the edge of the refreshable view, at its start or end as the mode
// allows, shows a text indicator; released far enough it calls the listener until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only three modes here, unlike the library, whose Mode also has DISABLED and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mStartIndicator;
    private final TextView mEndIndicator;
    private final int mTouchSlop;
    private final float mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private float mDownPos;
    // 1 while pulling at the start, -1 at the end, 0 otherwise.
    private int mPulling;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = 48 * getResources().getDisplayMetrics().density;
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mStartIndicator = newIndicator(context);
        mEndIndicator = newIndicator(context);
        addIndicator(mStartIndicator, true);
        addIndicator(mEndIndicator, false);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Puts an indicator before (start) or after the refreshable view; it starts hidden. */
    protected void addIndicator(View indicator, boolean start) {
        addView(indicator, start ? 0 : getChildCount());
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Takes only the two-callback listener; the library also accepts a single-callback
     * OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Ends the refresh and hides the indicators. */
    public void onRefreshComplete() {
        // The indicators are hidden at once, where the library scrolls its header back with an
        // animation.
        mRefreshing = false;
        mStartIndicator.setVisibility(GONE);
        mEndIndicator.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        int action = ev.getActionMasked();
        if (mPulling != 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            TextView indicator = mPulling > 0 ? mStartIndicator : mEndIndicator;
            if (action == MotionEvent.ACTION_UP && (ev.getY() - mDownPos) * mPulling >= mThreshold) {
                mRefreshing = true;
                indicator.setText("正在刷新...");
                if (mListener != null) {
                    if (mPulling > 0) {
                        mListener.onPullDownToRefresh(this);
                    } else {
                        mListener.onPullUpToRefresh(this);
                    }
                }
            } else {
                indicator.setVisibility(GONE);
            }
            mPulling = 0;
        }
        return true;
    }

    /** Starts a pull when a move passes the touch slop at an edge that is ready; true while pulling. */
    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownPos = ev.getY();
            mPulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == 0 && !mRefreshing) {
            float distance = ev.getY() - mDownPos;
            if (distance > mTouchSlop && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                mPulling = 1;
                show(mStartIndicator, "下拉刷新");
            } else if (distance < -mTouchSlop && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                mPulling = -1;
                show(mEndIndicator, "上拉加载更多");
            }
        }
        return mPulling != 0;
    }

    private static void show(TextView indicator, String text) {
        indicator.setText(text);
        indicator.setVisibility(VISIBLE);
    }

    private static TextView newIndicator(Context context) {
        TextView indicator = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding, padding, padding);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(GONE);
        return indicator;
    }
}
