/*
 * Feeds a RecyclerView with music rows, each showing a number, a name and a level image, plus an
 * optional header view at adapter position 0. getItemViewType and getRealItemPosition translate
 * between adapter positions and data indexes, shifting by one when a header is set. onClick uses
 * the RecyclerView saved in onAttachedToRecyclerView to find the tapped row, then reports its data
 * index to the listener. ViewHolder caches child lookups so each id is searched once per row.
 */
package com.quarino.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarino.R;
import com.quarino.javabean.MusicBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <音乐列表>.
 * 
 */
public class AdapterMusicSelect extends RecyclerView.Adapter<AdapterMusicSelect.ViewHolder> implements View.OnClickListener {
    /**
     * View type of data rows; the header uses ITEM_TYPE_HEADER.
     */
    private int ITEM_TYPE_NORMAL = 0;
    private int ITEM_TYPE_HEADER = 1;
    private List<MusicBean> data;
    private LayoutInflater inflater;
    private RecyclerView mRecycle;
    private OnRecylerClickListener onRecylerClickListener;
    private View mHeaderView;

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Child views keyed by resource id. Ids that are not found are cached as null too, so
         * their lookups are not repeated.
         */
        private Map<Integer, View> mCacheView = new HashMap<Integer, View>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(int resId) {
            View view = null;
            if (mCacheView.containsKey(resId)) {
                view = mCacheView.get(resId);
            } else {
                view = itemView.findViewById(resId);
                mCacheView.put(resId, view);
            }
            return view;
        }
    }

    /**
     * A non-null list is kept as is, so addRes and updateRes change the caller's list object. A
     * null list is replaced by an empty one.
     */
    public AdapterMusicSelect(Context context, List<MusicBean> data) {
        inflater = LayoutInflater.from(context);
        if (data != null) {
            this.data = data;
        } else {
            this.data = new ArrayList<MusicBean>();
        }
    }

    /**
     * Receives data indexes, with the header row already subtracted.
     */
    public interface OnRecylerClickListener {
        void passPosition(int position);
    }

    public void setOnRecylerClickListener(OnRecylerClickListener onRecylerClickListener) {
        this.onRecylerClickListener = onRecylerClickListener;
    }

    /**
     * 追加数据
     */
    public void addRes(List<MusicBean> data) {
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 替换全部数据
     */
    public void updateRes(List<MusicBean> data) {
        // Null is ignored; otherwise the contents are swapped and the whole list redrawn.
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // 保存RecyclerView，点击时用于取位置
        mRecycle = recyclerView;

    }


    /**
     * Only one header is held. It becomes adapter position 0 and shifts every data row down by
     * one.
     */
    public void addHeaderView(View view) {
        mHeaderView = view;
        notifyItemInserted(0);
    }

    // create viewholder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == ITEM_TYPE_NORMAL) {
            View itemView = inflater.inflate(R.layout.item_music_list, viewGroup, false);
            // Only data rows get the click listener, so tapping the header never reaches
            // passPosition.
            itemView.setOnClickListener(this);
            return new ViewHolder(itemView);
        }
        // The header type reuses the single header view instead of inflating a new one.
        return new ViewHolder(mHeaderView);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return ITEM_TYPE_NORMAL;
        }
        if (position == 0) {
            return ITEM_TYPE_HEADER;
        }

        return ITEM_TYPE_NORMAL;
    }

    private int getRealItemPosition(int position) {
        // Example: with a header, adapter position 3 is data index 2; without one, positions and
        // indexes match.
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        int rawType = getItemViewType(position);
        if (rawType == ITEM_TYPE_HEADER) {

            return;
        }
        TextView mTextNo = (TextView) viewHolder.getView(R.id.txt_no);
        // The number shown is the data index plus one, so the first song reads 1 even below a
        // header.
        mTextNo.setText(String.valueOf(getRealItemPosition(position)+1));

        TextView mTextMusicName = (TextView) viewHolder.getView(R.id.txt_music_name);
        mTextMusicName.setText(data.get(getRealItemPosition(position)).getMusicname());

        // Levels 3 to 9 map to img_music3 through img_music9. Any other level clears the image a
        // recycled row may still show.
        switch (data.get(getRealItemPosition(position)).getLevel()) {
            case 3:
                ImageView mImgLevel3 = (ImageView) viewHolder.getView(R.id.img_music_level);
                mImgLevel3.setImageResource(R.drawable.img_music3);
                break;
            case 4:
                ImageView mImgLevel4 = (ImageView) viewHolder.getView(R.id.img_music_level);
                mImgLevel4.setImageResource(R.drawable.img_music4);
                break;
            case 5:
                ImageView mImgLevel5 = (ImageView) viewHolder.getView(R.id.img_music_level);
                mImgLevel5.setImageResource(R.drawable.img_music5);
                break;
            case 6:
                ImageView mImgLevel6 = (ImageView) viewHolder.getView(R.id.img_music_level);
                mImgLevel6.setImageResource(R.drawable.img_music6);
                break;
            case 7:
                ImageView mImgLevel7 = (ImageView) viewHolder.getView(R.id.img_music_level);
                mImgLevel7.setImageResource(R.drawable.img_music7);
                break;
            case 8:
                ImageView mImgLevel8 = (ImageView) viewHolder.getView(R.id.img_music_level);
                mImgLevel8.setImageResource(R.drawable.img_music8);
                break;
            case 9:
                ImageView mImgLevel9 = (ImageView) viewHolder.getView(R.id.img_music_level);
                mImgLevel9.setImageResource(R.drawable.img_music9);
                break;
            default:
                ((ImageView) viewHolder.getView(R.id.img_music_level)).setImageDrawable(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows at all, which hides the header too. Eleven songs with a
        // header give twelve rows.
        return (data.size() == 0) ? 0 : mHeaderView == null ? data.size() : data.size() + 1;
    }

    @Override
    public void onClick(View view) {
        // Needs onAttachedToRecyclerView to have run so that mRecycle is set. The adapter position
        // is converted to a data index before the listener sees it.
        int position = mRecycle.getChildAdapterPosition(view);
        if (onRecylerClickListener != null) {
            onRecylerClickListener.passPosition(getRealItemPosition(position));

        }
    }
}
