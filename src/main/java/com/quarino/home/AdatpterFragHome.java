/*
 * Fills the rows of a home-screen list, where each row shows the avatar image and the name of one
 * GameList.BodyBean entry. Recycled row views are reused through a holder stored in the view's
 * tag.
 */
package com.quarino.home;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarino.R;
import com.quarino.javabean.GameList;
import com.utils.app.AdapterBase;

import java.util.List;

public class AdatpterFragHome extends AdapterBase {

    private List<GameList.BodyBean> list;
    private ViewHolder _vh;
    private Context mContext;

    /**
     * The raw list must hold GameList.BodyBean items; any other type fails with a
     * ClassCastException when getView reads a row.
     */
    public AdatpterFragHome(Context pContext, List pList) {
        super(pContext, pList);
        list = pList;
        mContext = pContext;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated and its child views are looked up only once; recycled rows get
        // them back from the tag, and _vh is overwritten on each call.
        if (view == null) {
            _vh = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_fraghome, null);
            _vh.iv = (SimpleDraweeView) view.findViewById(R.id.iv);
            _vh.title = (TextView) view.findViewById(R.id.title);
            view.setTag(_vh);
        } else {
            _vh = (ViewHolder) view.getTag();
        }
        _vh.iv.setImageURI(Uri.parse(list.get(position).getAvatar()));
        _vh.title.setText(list.get(position).getName());
        return view;
    }

    private class ViewHolder {
        private SimpleDraweeView iv;
        private TextView title;
    }

}
