package com.quarino.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarino.R;
import com.utils.app.AdapterBase;

import java.util.List;

/**
 * The self-play grid: one cell per pattern, its image over its label. A tap hands the cell's image view to the
 * listener, which animates it. Each cell is made once and kept, so a re-layout never resets a running animation.
 */
public class AdapterZihai extends AdapterBase {
    private Context context;
    private List<Integer> images;
    private List<Integer> labels;
    private View[] cells;
    private OnZiHaiTouchListener onZiHaiTouchListener;

    public AdapterZihai(Context context, List<Integer> images, List<Integer> labels) {
        super(context, images);
        this.context = context;
        this.images = images;
        this.labels = labels;
        cells = new View[images.size()];
    }

    public void setOnZiHaiTouchListener(OnZiHaiTouchListener onZiHaiTouchListener) {
        this.onZiHaiTouchListener = onZiHaiTouchListener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (cells[position] == null) {
            View cell = LayoutInflater.from(context).inflate(R.layout.item_zihai, viewGroup, false);
            final ImageView image = (ImageView) cell.findViewById(R.id.iv_zihai);
            image.setImageResource(images.get(position));
            ((ImageView) cell.findViewById(R.id.iv_zihai_label)).setImageResource(labels.get(position));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onZiHaiTouchListener.passPosition(position, image);
                }
            });
            cells[position] = cell;
        }
        return cells[position];
    }

    public interface OnZiHaiTouchListener {
        void passPosition(int position, View view);
    }
}
