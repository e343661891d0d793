/*
 * Binds comment rows for a list view through AdapterBase, and lets the user like or unlike a
 * comment or open its creator's detail page. getView inflates item_daren_article only for a fresh
 * row and keeps the row's child views in a ViewHolder stored as the view's tag. The vh field only
 * holds whichever holder was bound last. Each bind reads the list entry by position and sets new
 * click listeners. A like changes that entry's bean in place, then notifyDataSetChanged redraws
 * every row from the list.
 */
package com.quarino.daren;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarino.R;
import com.quarino.javabean.CommentListBean;
import com.utils.app.AdapterBase;
import com.utils.app.BaseActivity;
import com.utils.controller.justified.JustifiedTextView;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterDarenAriticle extends AdapterBase {
    private ViewHolder vh;
    private Context mContext;
    /**
     * The list given to the constructor, kept here so getView and the click handlers read and
     * change its beans directly; anyone holding the same list sees the new counts and flags.
     */
    private List<CommentListBean.BodyBean>list;
    public AdapterDarenAriticle(Context context, List<CommentListBean.BodyBean> list) {
        super(context, list);
        mContext = context;
        this.list=list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a fresh row pays for inflation and the nine findViewById lookups; a recycled row
        // gets its holder back from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daren_article, null);
            vh.content = (JustifiedTextView) convertView.findViewById(R.id.content);
            vh.likedNumber = (TextView) convertView.findViewById(R.id.dianzan);
            vh.userName = (TextView) convertView.findViewById(R.id.name);
            vh.date = (TextView) convertView.findViewById(R.id.date);
            vh.money = (TextView) convertView.findViewById(R.id.money);
            vh.head = (SimpleDraweeView) convertView.findViewById(R.id.head);
            vh.dashang=(ImageView)convertView.findViewById(R.id.dashang);
            vh.iv_dianzan= (ImageView) convertView.findViewById(R.id.iv_dianzan);
            vh.dianzan= (LinearLayout) convertView.findViewById(R.id.group_dianzan);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.content.setText(list.get(position).getContent());
        vh.likedNumber.setText(String.valueOf(list.get(position).getLikedNumber()));
        // The creation time must be dash-separated year, month and day text with at least two
        // characters in the day part. Only the first two day characters are kept, so anything
        // after them is dropped, and the parts are joined with 年, 月 and 日. Fewer than three parts,
        // or a shorter day part, makes this throw while the row is bound.
        String date = list.get(position).getCreateTime();
        String[] arr = date.split("-");
        String str="";
        str = arr[0] + "年" + arr[1] + "月" + arr[2].substring(0, 2) + "日";
        // Name, date, money and avatar are written only when a creator is present, and cleared
        // otherwise so that a recycled row shows none of a previous comment's.
        if(list.get(position).getCreator()!=null) {
            vh.userName.setText(list.get(position).getCreator().getName());
            vh.date.setText(str);
            vh.money.setText(String.valueOf(list.get(position).getCreator().getMoney()));
            vh.head.setImageURI(Uri.parse(list.get(position).getCreator().getAvatar()));
        } else {
            vh.userName.setText("");
            vh.date.setText("");
            vh.money.setText("");
            vh.head.setImageURI((Uri) null);
        }
        // The heart icon is set from the bean's flag on every bind, so a recycled row never keeps
        // the previous comment's state.
        if(list.get(position).isIsLike()){
            vh.iv_dianzan.setBackgroundResource(R.drawable.icon_xinsel);
        }else{
            vh.iv_dianzan.setBackgroundResource(R.drawable.icon_xinnotsel);
        }
        // A new listener replaces the row's old one on every bind; it captures the final position
        // and fetches the bean only when tapped.
        vh.dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a creator there is no entityUid to send, so the tap only shows a toast.
                if(list.get(position).getCreator()==null){
                    Toasts.showShort("暂时无法点赞");
                }else {
                    // The count and flag change and the list redraws before the request is sent,
                    // and neither callback touches them, so the row shows the new state whatever
                    // the server answers.
                    if (list.get(position).isIsLike()) {
                        // Clamped so the count never goes below zero: a liked comment whose count
                        // is 0 goes to -1 and is stored as 0.
                        int mLike = list.get(position).getLikedNumber() - 1;
                        list.get(position).setLikedNumber(mLike < 0 ? 0 : mLike);
                        list.get(position).setIsLike(false);
                        notifyDataSetChanged();
                        Map<String,Object>map=new HashMap<String,Object>();
                        map.put("uid", SharePreferenceMy.getUserId(mContext));
                        map.put("type","comment");
                        map.put("entityId",String.valueOf(list.get(position).getCommentsId()));
                        map.put("entityUid",list.get(position).getCreator().getUserId());
                        map.put("status","1");
                        // The unlike request puts its parameters in the query string on setAssist:
                        // the current user id, type comment, the comment id, the creator's user id
                        // and status=1.
                        new HttpUtil(AppURL.setAssist+"?uid="+SharePreferenceMy.getUserId(mContext)+"&type=comment&entityId="+
                                String.valueOf(list.get(position).getCommentsId())+
                                "&entityUid="+list.get(position).getCreator().getUserId()+
                                "&status=1",null,null,mContext, false,true) {
                            @Override
                            protected void onUIThread(String result) {
                            }
                            @Override
                            protected void onFailure() {
                            }
                        };
                    } else {
                        // Liking raises the count by one and sets the flag before the request, in
                        // the same order as unliking.
                        list.get(position).setLikedNumber(list.get(position).getLikedNumber() + 1);
                        list.get(position).setIsLike(true);
                        notifyDataSetChanged();
                        Map<String,String>map=new HashMap<String,String>();
                        map.put("uid", SharePreferenceMy.getUserId(mContext));
                        map.put("type","comment");
                        map.put("entityId",String.valueOf(list.get(position).getCommentsId()));
                        map.put("entityUid",list.get(position).getCreator().getUserId());
                        // The like request goes to the same setAssist address with the same four
                        // fields passed as a map, and no status field.
                        new HttpUtil(AppURL.setAssist,map,mContext,false) {
                            @Override
                            protected void onUIThread(String result) {
                            }
                            @Override
                            protected void onFailure() {
                            }
                        };
                    }
                }
            }
        });
        // Opens ActDarenDetail for the comment's creator; with no creator the bundle carries no
        // uid. The cast requires the adapter's context to be a BaseActivity.
        vh.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                if(list.get(position).getCreator()!=null) {
                    bundle.putString("uid", list.get(position).getCreator().getUserId());
                }
                ((BaseActivity)mContext).openActivity(ActDarenDetail.class, bundle);
            }
        });
        return convertView;
    }

    /**
     * Child views of one inflated row, found once and reused on every later bind of that row.
     */
    private class ViewHolder {
        private JustifiedTextView content;
        private TextView likedNumber;
        private TextView userName;
        private TextView date;
        private TextView money;
        private SimpleDraweeView head;
        private ImageView dashang,iv_dianzan;
        private LinearLayout dianzan;
    }
}
