/*
 * Shows a ranked list of users in a RecyclerView, one row per entry, with medals for the first
 * three places, a gold score with a progress bar, and a like toggle. onBindViewHolder hands each
 * bean to ViewHolder.bindData. bindData fills the row and stores the bean and the user id as tags
 * on the like area and the avatar. The click handlers read those tags rather than the position. A
 * like or unlike disables the like area until the request answers, and only a successful answer
 * changes the bean's count and flag and redraws the list.
 */
package com.quarino.daren;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarino.R;
import com.quarino.javabean.DarenRank;
import com.utils.app.BaseActivity;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.SharePreferenceMy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterDarenRank extends RecyclerView.Adapter<AdapterDarenRank.ViewHolder>{
    private List<DarenRank.BodyBean> data;
    private LayoutInflater inflater;
    private Context mContext;
    private RecyclerView mRecycle;

    /** 初始化 data */
    public AdapterDarenRank(Context context, List<DarenRank.BodyBean> data) {
        mContext=context;
        inflater=LayoutInflater.from(context);
        // A null list becomes an empty one; a non-null list is used directly, and addRes and
        // updateRes modify it.
        if(data!=null){
            this.data=data;
        }else{
            this.data=new ArrayList<>();
        }
    }

    public void addRes(List<DarenRank.BodyBean> res){
        if(res!=null){
            this.data.addAll(res);
            notifyDataSetChanged();
        }
    }

    public void updateRes(List<DarenRank.BodyBean> res){
        if(res!=null){
            this.data.clear();
            this.data.addAll(res);
            notifyDataSetChanged();
        }
    }

    /**
     * Positions 0, 1 and 2 hide the number text and show img_medal1, img_medal2 or img_medal3.
     * Later positions hide the medal but leave the number text alone. bindData makes the medal
     * visible before calling this and shows the number afterwards for later rows, because a
     * recycled row may have been the other kind.
     */
    private void LoadTopThree(ImageView iv,TextView tv,int pos){

        if(pos<3){
            tv.setVisibility(View.GONE);
            switch (pos){
                case 0:
                    iv.setImageResource(R.drawable.img_medal1);
                    break;
                case 1:
                    iv.setImageResource(R.drawable.img_medal2);
                    break;
                case 2:
                    iv.setImageResource(R.drawable.img_medal3);
                    break;
            }

        }else{
            // INVISIBLE rather than GONE keeps the medal's space, so numbered rows keep the same
            // layout as medal rows.
            iv.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecycle=recyclerView;
    }

    @Override
    public AdapterDarenRank.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=inflater.inflate(R.layout.item_darendank,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DarenRank.BodyBean bean = data.get(position);
        // Any exception while binding is logged, and the row may be left partly filled; its tags are
        // cleared so that like and open do nothing rather than act on the row's previous user.
        if(holder!=null)
            try {
                holder.bindData(data.get(position),position);
            }catch (Exception e) {
                e.printStackTrace();
                holder.dianzan.setTag(null);
                holder.iv.setTag(null);
            }
    }

    @Override
    public int getItemCount() {
        return data.size()!=0?data.size():0;
    }

    /**
     * Child views of one item_darendank row, looked up once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView topThree;
        TextView tvNum;
        TextView tvName;
        TextView tvGuanzhu;
        TextView tvGoldNum;
        TextView tvScore;
        SimpleDraweeView iv;
        ProgressBar pb;
        ImageView guanzhu;
        LinearLayout dashang;
        LinearLayout dianzan;
        public ViewHolder(View itemView) {
            super(itemView);
            topThree= (ImageView) itemView.findViewById(R.id.iamge_huangguan);
            tvNum=(TextView) itemView.findViewById(R.id.tvNum);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvGuanzhu=(TextView) itemView.findViewById(R.id.tvGuanzhu);
            tvGoldNum=(TextView) itemView.findViewById(R.id.tvGoldNum);
            tvScore=(TextView) itemView.findViewById(R.id.tvScore);
            iv = (SimpleDraweeView) itemView.findViewById(R.id.ivHead);
            pb = (ProgressBar)itemView.findViewById(R.id.pb);
            guanzhu=(ImageView)itemView.findViewById(R.id.guanzhu);
            dashang=(LinearLayout) itemView.findViewById(R.id.dashang);
            dianzan = (LinearLayout) itemView.findViewById(R.id.rank_dianzan);
        }

        public void bindData(final DarenRank.BodyBean darenRank, int position){
            LogUtil.d("bindData===position="+position+",darenRank="+darenRank);
            // Reset first because a recycled row that last sat at position 3 or later had its
            // medal hidden.
            topThree.setVisibility(View.VISIBLE);
            LoadTopThree(topThree,tvNum,position);
            // The shown rank is one-based: position 3 displays 4.
            final int num=position+1;
            // tvNum is only made visible here; for the top three, LoadTopThree has already hidden
            // it.
            if(position>2){
                tvNum.setVisibility(View.VISIBLE);
                tvNum.setText(""+num);
            }
            tvName.setText(darenRank.getName());
            tvGuanzhu.setText(String.valueOf(darenRank.getLikedNumber()));
            tvGoldNum.setText(String.valueOf(darenRank.getMoney()));
            try {
                // Progress is gold in whole thousands by integer division: gold 45999 gives 45. If
                // reading gold throws NumberFormatException, progress resets to 0 and the score
                // text keeps what it showed before.
                pb.setProgress(darenRank.getGold()/1000);
                tvScore.setText(String.valueOf(darenRank.getGold()));
            }catch (NumberFormatException e){
                e.printStackTrace();
                pb.setProgress(0);
            }
            iv.setImageURI(Uri.parse(darenRank.getAvatar()));

            if(!darenRank.isIsLike())
                guanzhu.setBackgroundResource(R.drawable.icon_xinnotsel);
            else
                guanzhu.setBackgroundResource(R.drawable.icon_xinsel);

            // The click reads the bean from this tag at tap time, so it acts on whatever entry was
            // last bound to this row rather than on a captured position.
            dianzan.setTag(darenRank);
            dianzan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v==null||v.getTag()==null)
                        return;
                    // The area stays disabled until one of the three callbacks re-enables it, so a
                    // second tap cannot send another request while one is pending.
                    dianzan.setClickable(false);
                    final DarenRank.BodyBean curRank = (DarenRank.BodyBean) v.getTag();
                    if(curRank.isIsLike()){
                        // The unlike request puts its parameters in the query string with type
                        // user and status=1; entityId and entityUid are both the ranked user's id.
                        new HttpUtil(AppURL.setAssist+"?uid="+SharePreferenceMy.getUserId(mContext)+"&type=user&entityId="+curRank.getUserId()+"&entityUid="+curRank.getUserId()+"&status=1",null,null,mContext,false,true){

                            @Override
                            protected void onUIThread(String result) {
                                // The bean changes only after the server answers: a count of 7
                                // becomes 6, and the whole list is redrawn.
                                int curLike = curRank.getLikedNumber() - 1;
                                curRank.setLikedNumber(curLike);
                                curRank.setIsLike(false);
                                notifyDataSetChanged();
                                dianzan.setClickable(true);
                            }

                            @Override
                            protected void onFailure() {
                                // On failure the area is re-enabled and the bean is left as it
                                // was.
                                dianzan.setClickable(true);
                            }

                            @Override
                            protected void onUIThreadError(String errcode, String errmsg) {
                                // Keeps the superclass's error handling, then re-enables the like
                                // area.
                                super.onUIThreadError(errcode, errmsg);
                                dianzan.setClickable(true);
                            }
                        };
                    }else {
                        // Liking sends the same four fields as a map to the same setAssist
                        // address, without status.
                        Map<String,String> map=new HashMap<>();
                        map.put("entityId",curRank.getUserId());
                        map.put("entityUid",curRank.getUserId());
                        map.put("uid",SharePreferenceMy.getUserId(mContext));
                        map.put("type", "user");
                        new HttpUtil(AppURL.setAssist,map,mContext,false){
                            @Override
                            protected void onUIThread(String result) {
                                // After a successful answer the count rises by one, e.g. from 6 to
                                // 7, and the flag is set before the redraw.
                                int curLike = curRank.getLikedNumber() + 1;
                                curRank.setLikedNumber(curLike);
                                curRank.setIsLike(true);
                                notifyDataSetChanged();
                                dianzan.setClickable(true);
                            }

                            @Override
                            protected void onFailure() {
                                dianzan.setClickable(true);
                            }

                            @Override
                            protected void onUIThreadError(String errcode, String errmsg) {
                                super.onUIThreadError(errcode, errmsg);
                                dianzan.setClickable(true);
                            }
                        };
                    }
                }
            });

            // The avatar's tag is the user id, which is sent as uid to ActDarenDetail; a null tag
            // makes the tap do nothing. The cast requires the adapter's context to be a
            // BaseActivity.
            iv.setTag(darenRank.getUserId());
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v==null||v.getTag()==null)
                        return;
                    String userId = v.getTag().toString();
                    Bundle bundle=new Bundle();
                    bundle.putString("uid",userId);
                    ((BaseActivity)mContext).openActivity(ActDarenDetail.class, bundle);
                }
            });
        }

    }
}
