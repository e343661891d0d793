/*
 * Shows evaluation or instruction entries in a RecyclerView, with an optional header view at
 * adapter position 0. The acttype string given at construction picks both the item layout and the
 * fields that are bound: "ceping" binds image, title, description and visit count, and any other
 * value binds only image and title. When a header is present, positions shift by one, both for
 * binding and for the index reported to the click listener. addRes appends to the backing list and
 * updateRes replaces its contents; both ignore null.
 */
package com.quarino.daren;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarino.R;
import com.quarino.javabean.DarenCePingListBean;
import com.utils.controller.justified.JustifiedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测评
 *
 * */
public class AdapterDarenCeping extends RecyclerView.Adapter<AdapterDarenCeping.ViewHolder> implements View.OnClickListener{
    private LayoutInflater inflater;
    private RecyclerView mRecycle;
    private OnRecylerClickListener onRecylerClickListener;
    private List<DarenCePingListBean.BodyBean> data;
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder; the header type
     * applies only at position 0 and only while a header is set.
     */
    private int ITEM_TYPE_NORMAL=0;
    private int ITEM_TYPE_HEADER=1;
    private View mHeaderView;
    private String acttype;
    public void setOnRecylerClickListener(OnRecylerClickListener onRecylerClickListener) {
        this.onRecylerClickListener = onRecylerClickListener;
    }
    /** 初始化 data */
    public AdapterDarenCeping(Context context, List<DarenCePingListBean.BodyBean> data,String acttype) {
        inflater=LayoutInflater.from(context);
        this.acttype=acttype;
        // A null list becomes an empty one so later size and add calls have a list to work on; a
        // non-null list is used directly, and addRes and updateRes modify it.
        if(data!=null){
            this.data=data;
        }else{
            this.data=new ArrayList<>();
        }
    }

    public void addRes(List<DarenCePingListBean.BodyBean> res){
        if(res!=null){
            this.data.addAll(res);
            notifyDataSetChanged();
        }
    }

    public void updateRes(List<DarenCePingListBean.BodyBean> res){
        if(res!=null){
            this.data.clear();
            this.data.addAll(res);
            notifyDataSetChanged();
        }
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecycle=recyclerView;
    }

    @Override
    public int getItemCount() {
        // An empty data list yields no rows even when a header is set. Otherwise the header adds
        // one row: 5 entries plus a header give 6 rows.
        return data.size()!=0?(mHeaderView != null ? data.size()+1 : data.size()):0;
    }

    /**
     * Stores the header and reports one row inserted at position 0; the header row appears only
     * while data is not empty.
     */
    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
        ViewHolder holder=null;
        View v;
        if(viewType==ITEM_TYPE_NORMAL){
            if("ceping".equals(acttype))
                v=inflater.inflate(R.layout.item_daren_ceping,null);
            else
                v=inflater.inflate(R.layout.item_instruction,null);
            holder=new ViewHolder(v);
            // Only normal rows get the adapter as their click listener, so header taps never reach
            // onClick.
            v.setOnClickListener(this);
        }else{
            holder=new ViewHolder(mHeaderView);
        }
        return  holder;
    }

    @Override
    public int getItemViewType(int position) {
        return mHeaderView != null&&position==0 ? ITEM_TYPE_HEADER : ITEM_TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,  int position) {
        int type = getItemViewType(position);
        if (type!=ITEM_TYPE_HEADER){
            if("ceping".equals(acttype)) {
                ((SimpleDraweeView) holder.getView(R.id.bgIv)).setImageURI(Uri.parse(data.get(getRealItemPosition(position)).getAvatar()));
                ((TextView) holder.getView(R.id.titleTV)).setText(data.get(getRealItemPosition(position)).getTitle());
                ((JustifiedTextView) holder.getView(R.id.descriptionTV)).setText(data.get(getRealItemPosition(position)).getDescription());
                ((TextView) holder.getView(R.id.yueduliangTV)).setText(String.valueOf(data.get(getRealItemPosition(position)).getVisitNumber()));
            }else{
                ((SimpleDraweeView) holder.getView(R.id.bgIv)).setImageURI(Uri.parse(data.get(getRealItemPosition(position)).getAvatar()));
                ((TextView) holder.getView(R.id.titleTV)).setText(data.get(getRealItemPosition(position)).getTitle());
            }
        }
    }


    /**
     * With a header, adapter position 3 maps to data index 2; without one, the position is used
     * unchanged.
     */
    private int getRealItemPosition(int position) {
        return mHeaderView != null ?position-1:position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Caches findViewById results by view id, so each child lookup walks the item's view tree
         * at most once per holder.
         */
        private Map<Integer,View>  mCacheView=new HashMap<>();
        public ViewHolder(View itemView) {
            super(itemView);
        }
        public View getView(int id) {
            View view;
            // containsKey, rather than a null check, means an id that finds no view is cached as
            // null and is not searched again.
            if(mCacheView.containsKey(id)) {
                view = mCacheView.get(id);
            } else {
                view = itemView.findViewById(id);
                mCacheView.put(id, view);
            }
            return view;
        }


    }

    public interface OnRecylerClickListener {
        void passPosition(int position,List<DarenCePingListBean.BodyBean> data);
    }

    @Override
    public void onClick(View v) {
        //点击事件于此
        int adapterPosition = mRecycle.getChildAdapterPosition(v);
        // The listener gets the data index and the backing list itself, the same one addRes and
        // updateRes change.
        if(onRecylerClickListener!=null)
            onRecylerClickListener.passPosition(getRealItemPosition(adapterPosition),data);
    }
}
