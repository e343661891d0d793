/*
 * Binds a list of followed or following users to list rows, each showing avatar, name, a gender
 * badge and a follow button, and reports taps back through two listener interfaces. getView
 * inflates or reuses a row, stores the row position as a tag on each clickable view, then sets
 * images and text from the list entry. onClick reads that tag back and passes the position and the
 * whole backing list to the registered listener. addRes and updateRes change the backing list in
 * place and then refresh the rows.
 */
package com.quarino.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarino.R;
import com.quarino.javabean.GuanzhuListBean;
import com.utils.app.AdapterBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个关注关注列表用的 adapter
 */


public class AdapterGuanzhu extends AdapterBase implements View.OnClickListener {

    //点击回调接口
    public interface OnGuanzhuPositionListener {
        //点击位置 回调
        public void passTag(TextView tv_guanzhu, int position, List<GuanzhuListBean.BodyBean> list);
    }

    //点击回调接口
    public interface OnFensiPositionListener {
        //点击位置 回调
        public void passPosition(int position, List<GuanzhuListBean.BodyBean> list);
    }

    /**
     * Used by getView for LayoutInflater.from when rows are inflated.
     */
    private Context context;
    /**
     * Holds the caller's list itself, not a copy, so addRes and updateRes also change the list the
     * caller passed in.
     */
    private List<GuanzhuListBean.BodyBean> list;
    /**
     * Holder of the row being bound, kept as a field and replaced on every getView call.
     */
    private ViewHolder vh;
    /**
     * When true, a tap anywhere in the row reports the position; when false, only a tap on the
     * avatar does.
     */
    private boolean fullClickable;//整个item是否都可以点击

    private OnFensiPositionListener onFensiPositionListener;//点击监听者

    private OnGuanzhuPositionListener onGuanzhuPositionListener;

    public void setOnFensiPositionListener(OnFensiPositionListener onFensiPositionListener) {
        this.onFensiPositionListener = onFensiPositionListener;
    }

    public void setOnGuanzhuPositionListener(OnGuanzhuPositionListener onGuanzhuPositionListener) {
        this.onGuanzhuPositionListener = onGuanzhuPositionListener;
    }

    /**
     * A null pList is replaced with an empty ArrayList, so list is never null afterwards.
     */
    public AdapterGuanzhu(Context pContext, List pList, Boolean fullClickable) {
        super(pContext, pList);
        this.context = pContext;
        this.fullClickable = fullClickable;
        if (pList != null)
            this.list = pList;
        else
            this.list = new ArrayList<>();
    }

    /**
     * 添加指定结果集
     *
     * @param pList 想要添加的结果集
     */
    public void addRes(List<GuanzhuListBean.BodyBean> pList) {
        // A null argument is ignored and triggers no refresh.
        if (pList != null) {
            list.addAll(pList);
            AdapterGuanzhu.this.notifyDataSetChanged();
        }

    }

    /**
     * 更新指定结果集
     *
     * @param pList 想要更新的结果集
     */
    public void updateRes(List<GuanzhuListBean.BodyBean> pList) {
        // The old entries are removed before the new ones are added, so the rows show only pList
        // afterwards.
        if (pList != null) {
            list.clear();
            list.addAll(pList);
            AdapterGuanzhu.this.notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        // Gives the same value as list.size() in both branches, so an empty list yields zero rows.
        return list.size() != 0 ? list.size() : 0;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the row's root layout parameters come from the
            // ListView rather than the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_guanzhu, null);
            vh = new ViewHolder();
            vh.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            vh.head = (SimpleDraweeView) convertView.findViewById(R.id.head);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            vh.guanzhu = (TextView) convertView.findViewById(R.id.guanzhu);
            vh.sex = (TextView) convertView.findViewById(R.id.sex);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        //传递 位置
        vh.ll_container.setTag(position);
        vh.head.setTag(position);
        vh.guanzhu.setTag(position);

        vh.head.setImageURI(list.get(position).getAvatar());
        String sex = list.get(position).getGender();
        // The gender code picks one of four badge drawables; any other value, including null,
        // falls through to sex_buxiang. For example, "ym" selects sex_yaonan.
        if ("beast".equals(sex)) {
            vh.sex.setBackgroundResource(R.drawable.sex_yeshou);
        } else if ("tender".equals(sex)) {
            vh.sex.setBackgroundResource(R.drawable.sex_tunv);
        } else if ("ym".equals(sex)) {
            vh.sex.setBackgroundResource(R.drawable.sex_yaonan);
        } else if ("yf".equals(sex)) {
            vh.sex.setBackgroundResource(R.drawable.sex_shuainv);
        } else {
            vh.sex.setBackgroundResource(R.drawable.sex_buxiang);
        }
        // A followed user shows the yiguanzhu image and any other user shows guanzhu.
        if (list.get(position).isIsFollow())
            vh.guanzhu.setBackgroundResource(R.drawable.yiguanzhu);//yiguanzhu图
        else
            vh.guanzhu.setBackgroundResource(R.drawable.guanzhu);//guanzhu图

        vh.name.setText(list.get(position).getName());

        // Only one of the two row areas receives a listener here, and a listener set on an earlier
        // bind is never removed.
        if (fullClickable) {//点击全部的情况
            vh.ll_container.setOnClickListener(this);
        } else {
            vh.head.setOnClickListener(this);
        }

        // The follow button always reports taps, whatever fullClickable is.
        vh.guanzhu.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Each case recovers the row position from the Integer tag set in getView.
        switch (v.getId()) {
            case R.id.guanzhu: //关注

                if (onGuanzhuPositionListener != null) {
                    // Passes the tapped TextView as well, so the listener can change its
                    // background once the follow state changes.
                    onGuanzhuPositionListener.passTag((TextView) v, (Integer) v.getTag(), list);
                }
                break;
            /////////////////////////头像//////////////////////////////
            case R.id.head:
                if (onFensiPositionListener != null) {
                    onFensiPositionListener.passPosition((Integer) v.getTag(), list);
                }
                break;
            case R.id.ll_container:
                if (onFensiPositionListener != null) {
                    onFensiPositionListener.passPosition((Integer) v.getTag(), list);
                }
                break;
        }
    }

    private class ViewHolder {
        private LinearLayout ll_container;
        private SimpleDraweeView head;
        private TextView name;
        private TextView guanzhu;//关注
        private TextView sex;
    }
}
