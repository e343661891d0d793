/*
 * Binds follower beans to rows of the item_guanzhu layout and turns taps into callbacks carrying
 * the row index and the adapter's own list. Each clickable view stores its row position as a tag,
 * which onClick reads back. Profile taps go to OnFensiPositionListener and follow-button taps go
 * to OnGuanzhuPositionListener. addRes appends, updateRes replaces and clear empties the list,
 * each followed by a redraw.
 */
package com.quarino.my;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarino.R;
import com.quarino.javabean.FensiListBean;
import com.utils.app.AdapterBase;

import java.util.ArrayList;
import java.util.List;

public class AdapterFensi extends AdapterBase implements View.OnClickListener {
    private Context context;
    private List<FensiListBean.BodyBean> list;
    /**
     * Holder for the row currently being bound; it is reassigned on every getView call.
     */
    private ViewHolder vh;
    /**
     * Decides whether the whole row or only the avatar reacts to profile taps.
     */
    private boolean fullClickable;
    private OnFensiPositionListener onFensiPositionListener;
    private OnGuanzhuPositionListener onGuanzhuPositionListener;
    public void setOnFensiPositionListener(OnFensiPositionListener onFensiPositionListener) {
        this.onFensiPositionListener = onFensiPositionListener;
    }
    public void setOnGuanzhuPositionListener(AdapterFensi.OnGuanzhuPositionListener onGuanzhuPositionListener) {
        this.onGuanzhuPositionListener = onGuanzhuPositionListener;
    }
    /**
     * The given list is kept as-is rather than copied, and null starts an empty list.
     * fullClickable is unboxed into the primitive field, so it must not be null.
     */
    public AdapterFensi(Context pContext, List pList,Boolean fullClickable) {
        super(pContext, pList);
        context=pContext;
        this.fullClickable=fullClickable;
        if (pList != null) {
            list = pList;
        } else {
            list = new ArrayList<>();
        }
    }
    public void addRes(List<FensiListBean.BodyBean> list) {
       // Null input is ignored, so the current rows stay.
       if (list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
       }

    }

    /**
     * Clears and refills the same list object, so callers holding the list from earlier callbacks
     * see the new contents.
     */
    public void updateRes(List<FensiListBean.BodyBean> list) {
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Equivalent to list.size(); an empty list yields 0 rows.
        return list.size() != 0 ? list .size(): 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row reuses the ViewHolder stored in its tag; only a fresh row inflates the
        // layout and looks up its views.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_guanzhu, null);
            vh = new ViewHolder();
            vh.ll_container= (LinearLayout) view.findViewById(R.id.ll_container);
            vh.head= (SimpleDraweeView) view.findViewById(R.id.head);
            vh.name = (TextView) view.findViewById(R.id.name);
            vh.guanzhu= (TextView) view.findViewById(R.id.guanzhu);
            vh.sex=(TextView)view.findViewById(R.id.sex);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // Positions are rewritten on every bind because a recycled row may now show a different
        // index.
        vh.ll_container.setTag(position);
        vh.head.setTag(position);
        vh.guanzhu.setTag(position);
        // Any exception while parsing or setting the avatar is swallowed so the rest of the row
        // still binds.
        try {
            vh.head.setImageURI(Uri.parse(list.get(position).getAvatar()));
        }catch (Exception e){

        }
        String sex=list.get(position).getGender();
        // The literal comes first in each equals call, so a null gender safely reaches the final
        // default drawable.
        if ("beast".equals(sex)) {
            vh.sex.setBackgroundResource(R.drawable.sex_yeshou);
        }else if ("tender".equals(sex)){
            vh.sex.setBackgroundResource(R.drawable.sex_tunv);
        }else if ("ym".equals(sex)){
            vh.sex.setBackgroundResource(R.drawable.sex_yaonan);
        }else if ("yf".equals(sex)){
            vh.sex.setBackgroundResource(R.drawable.sex_shuainv);
        }else {
            vh.sex.setBackgroundResource(R.drawable.sex_buxiang);
        }
        vh.name.setText(list.get(position).getName());
        // The button drawable mirrors the bean's follow flag, which the follow-toggle handler
        // updates after a successful request.
        if (list.get(position).isIsFollow()){
            vh.guanzhu.setBackgroundResource(R.drawable.yiguanzhu);
        }else {
            vh.guanzhu.setBackgroundResource(R.drawable.guanzhu);
        }
        // fullClickable is fixed for the adapter's lifetime, so a recycled row never carries the
        // other profile listener.
        if (fullClickable) {
            vh.ll_container.setOnClickListener(this);
        }else {
            vh.head.setOnClickListener(this);
        }
        vh.guanzhu.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The avatar and container cases both lead to a profile callback. With no listener set, a
        // tap does nothing.
        switch (v.getId()){
            case R.id.head:
                if (onFensiPositionListener!=null) {
                    onFensiPositionListener.passPosition((int) v.getTag(),list);
                }
                break;
            case R.id.guanzhu:
                if (onGuanzhuPositionListener!=null) {
                    onGuanzhuPositionListener.passTag((TextView) v,(int) v.getTag(),list);
                }
                break;
            case R.id.ll_container:
                if (onFensiPositionListener!=null) {
                    onFensiPositionListener.passPosition((int) v.getTag(),list);
                }
                break;
        }
    }
    private class ViewHolder {
        private SimpleDraweeView head;
        private TextView name,sex;
        private TextView guanzhu;
        private LinearLayout ll_container;
    }
    public interface OnFensiPositionListener {
        void passPosition(int position,List<FensiListBean.BodyBean> list);
    }
    public interface OnGuanzhuPositionListener{
        void passTag(TextView textView,int position,List<FensiListBean.BodyBean> list);
    }
}
