/*
 * Supplies a strip of forty bars to a list view. Every getView call gives each bar a random width
 * and height. The exceptions are two marker bars, whose positions depend on timeLength.
 */
package com.quarino.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarino.R;
import com.utils.app.AdapterBase;
import com.utils.tools.DpOrSp2PxUtil;

import java.util.List;
import java.util.Random;

public class AdapterMusicLength extends AdapterBase {

    private Context context;
    private ViewHolder vh;
    private int timeLength;
    private int top, bottom;

    /**
     * timeLength must not be zero, since getView divides by it.
     */
    public AdapterMusicLength(Context pContext, List pList, int timeLength) {
        super(pContext, pList);
        context = pContext;
        this.timeLength = timeLength;
    }

    @Override
    public int getCount() {
        // Always forty bars, whatever the list holds.
        return 40;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_musiclength, null);
            vh.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ViewGroup.LayoutParams params = vh.tv.getLayoutParams();
        int height1 = DpOrSp2PxUtil.dp2pxConvertInt(context, 25.0F);
        int height2 = DpOrSp2PxUtil.dp2pxConvertInt(context, 10.0F);
        // top and bottom must be set before getHeight runs, because it reads them as its range.
        top = DpOrSp2PxUtil.dp2pxConvertInt(context, 20.0F);
        bottom = DpOrSp2PxUtil.dp2pxConvertInt(context, 13.0F);
        // Only two positions differ: 240/timeLength gets height1 and 1920/timeLength gets height2,
        // and every other bar is random. With timeLength 60, bar 4 is 25 dp and bar 32 is 10 dp. A
        // marker position past 39 is never drawn.
        if (position < (getCount() * 6) / timeLength) {
            params.width = getWidth();
            params.height = getHeight();
        } else {
            if (position == (getCount() * 6) / timeLength) {
                params.width = getWidth();
                params.height = height1;
            } else {
                if (position == (getCount() * 48) / timeLength) {
                    params.width = getWidth();
                    params.height = height2;
                } else {
                    params.width = getWidth();
                    params.height = getHeight();
                }
            }
        }
        vh.tv.setLayoutParams(params);
        return convertView;
    }

    private class ViewHolder {
        TextView tv;
    }

    private int getHeight() {
        // A random height from bottom to top pixels inclusive, drawn afresh on each call, so a
        // rebound bar changes size.
        return bottom + (int) (Math.random() * (top - bottom + 1));
    }

    private int getWidth() {
        Random rand = new Random();
        // A width of 3 to 9 pixels, not dp.
        return (rand.nextInt(7) + 3);
    }


}
