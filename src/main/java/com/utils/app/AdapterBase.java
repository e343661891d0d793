package com.utils.app;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: counts and returns the items of the given list, which may be null
 * (then it is empty). Subclasses write getView.
 */
public abstract class AdapterBase extends BaseAdapter {

    private List mList;

    public AdapterBase(Context pContext, List pList) {
        mList = pList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
