/*
 * List adapter shared by the settings menu and the help list. The two-argument constructor takes
 * plain strings, and the three-argument one takes HelpListBean.BodyBean items and sets isHelp.
 * getView inflates item_set only when no recycled row is given and caches its TextView in a
 * ViewHolder tag. It then fills the row from whichever list isHelp selects.
 */
package com.quarino.set;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarino.R;
import com.quarino.javabean.HelpListBean;
import com.utils.app.AdapterBase;

import java.util.List;

public class AdapterSet extends AdapterBase {
    private Context mContext;
    private List<String> mList;
    private List<HelpListBean.BodyBean> bodyBeen;
    private boolean isHelp;
    ViewHolder vh;

    public AdapterSet(Context pContext, List<String> pList) {
        super(pContext, pList);
        this.mContext = pContext;
        this.mList = pList;
    }

    public AdapterSet(Context pContext, List<HelpListBean.BodyBean> list,boolean isHelp) {
        super(pContext, list);
        this.mContext = pContext;
        this.bodyBeen = list;
        this.isHelp = isHelp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_set, null);
            vh.tv = ((TextView) convertView.findViewById(R.id.tv));
            convertView.setTag(vh);
        } else {
            vh = ((ViewHolder) convertView.getTag());
        }
        // Only the list stored by the matching constructor is set, so isHelp must agree with the
        // constructor used; the string constructor leaves it false.
        if (!isHelp){
            vh.tv.setText(mList.get(position));
        }else {
            vh.tv.setText(bodyBeen.get(position).getTitle());
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tv;
    }
}
