// Replacement for Handmark's Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry
// serves: a pull-to-refresh ListView. Its start indicator is the list's first header row (so item positions
// count it), its end indicator a footer row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // Not the id from the layout, which this view keeps.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addIndicator(View indicator, boolean start) {
        // The row wraps the indicator, so it takes no height while the indicator is hidden.
        FrameLayout row = new FrameLayout(getContext());
        row.addView(indicator);
        if (start) {
            getRefreshableView().addHeaderView(row, null, false);
        } else {
            getRefreshableView().addFooterView(row, null, false);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        return lv.getChildCount() == 0
                || lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        int n = lv.getChildCount();
        return n == 0 || lv.getLastVisiblePosition() == lv.getCount() - 1
                && lv.getChildAt(n - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }
}
