/*
 * Fetches AppURL.productsList and shows one ViewPager page per product, with image, recommender
 * avatar, name, description and a buy button that opens ActWebView on the product's URL with its
 * name as title. Each page view is built once into mView, and MyPagerAdapter only adds and removes
 * those same views. A row of dots, one per product, is kept in tips and recoloured in
 * onPageSelected so the selected page's dot uses icon_lunbo1 and the rest icon_lunbo2. All setup
 * runs in the request callback, so the pager has no adapter until the reply arrives.
 */
package com.quarino.device;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.quarino.R;
import com.quarino.javabean.ProductsList;
import com.quarino.main.ActWebView;
import com.utils.app.ActivityFrame;
import com.utils.controller.justified.JustifiedTextView;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.DpOrSp2PxUtil;

import java.util.ArrayList;
import java.util.List;

public class ActToys extends ActivityFrame implements ViewPager.OnPageChangeListener {

    /**
     * Product rows from the reply; page i, tips[i] and the buy tag i all index into it.
     */
    private List<ProductsList.BodyBean> list;
    /**
     * One dot per product; null until the reply arrives.
     */
    private ImageView[] tips;
    private ViewPager viewPager;
    /**
     * Prebuilt page views in product order, reused by the adapter for the pager's lifetime.
     */
    private List<View> mView;
    private boolean isScrolled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_products);
        initData();
    }

    private void initData() {
        new HttpUtil(AppURL.productsList, this, false) {
            @Override
            protected void onUIThread(String response) {
                ProductsList productsList = new Gson().fromJson(response, ProductsList.class);
                list = productsList.getBody();

                isScrolled = false;
                mView = new ArrayList<>();

                for (int i = 0; i < list.size(); i++) {
                    // No parent here, because the adapter adds the view to the pager later.
                    final View view = LayoutInflater.from(ActToys.this).inflate(R.layout.item_product,null);
                    SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
                    SimpleDraweeView head = (SimpleDraweeView) view.findViewById(R.id.head);
                    final TextView title = (TextView) view.findViewById(R.id.title);
                    JustifiedTextView description = (JustifiedTextView)view.findViewById(R.id.description);
                    final LinearLayout buy = (LinearLayout)view.findViewById(R.id.buy);

                    image.setImageURI(Uri.parse(list.get(i).getAvatar()));
                    // Stores the index on the button so the shared click code finds its product:
                    // the third page's button carries 2 and opens list.get(2).getUrl().
                    buy.setTag(i);
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", list.get((Integer) buy.getTag()).getUrl());
                            // The title is read at click time from the TextView, which holds the
                            // product name.
                            bundle.putString("title", title.getText().toString());
                            ActToys.this.openActivity(ActWebView.class, bundle);
                        }
                    });
                    head.setImageURI(Uri.parse(list.get(i).getRecommender().getAvatar()));
                    title.setText(list.get(i).getName());
                    description.setText(list.get(i).getDescription());

                    mView.add(view);
                }

                ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
                viewPager = (ViewPager) findViewById(R.id.viewPager);
                // 100 px gap between neighbouring pages.
                viewPager.setPageMargin(100);

                tips = new ImageView[list.size()];
                for (int i = 0; i < tips.length; i++) {
                    ImageView imageView = new ImageView(ActToys.this);
                    // Replaced by the params given to addView below.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
                    tips[i] = imageView;
                    // The first dot starts highlighted because the pager opens on item 0.
                    if (i == 0) {
                        tips[i].setBackgroundResource(R.drawable.icon_lunbo1);
                    } else {
                        tips[i].setBackgroundResource(R.drawable.icon_lunbo2);
                    }

                    // 8 dp dots with 4 dp on each side, converted to pixels.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(DpOrSp2PxUtil.dp2pxConvertInt(ActToys.this,8),
                            DpOrSp2PxUtil.dp2pxConvertInt(ActToys.this,8)));
                    layoutParams.leftMargin = DpOrSp2PxUtil.dp2pxConvertInt(ActToys.this,4);
                    layoutParams.rightMargin = DpOrSp2PxUtil.dp2pxConvertInt(ActToys.this,4);
                    group.addView(imageView, layoutParams);
                }
                // Set only after mView is complete, since getCount reads its size.
                viewPager.setAdapter(new MyPagerAdapter());
                // Registered after the dots exist, since onPageSelected reads tips.
                viewPager.setOnPageChangeListener(ActToys.this);
                viewPager.setCurrentItem(0);
            }

            @Override
            protected void onFailure() {

            }
        };
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tips.length; i++) {
            // getCount equals mView.size(), so position stays below it and the modulo leaves it
            // unchanged: position 2 of 5 highlights tips[2].
            if (i == position % mView.size()) {
                tips[i].setBackgroundResource(R.drawable.icon_lunbo1);
            } else {
                tips[i].setBackgroundResource(R.drawable.icon_lunbo2);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Dragging clears isScrolled and settling sets it; other states leave it as is.
            case ViewPager.SCROLL_STATE_DRAGGING:
                isScrolled = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                isScrolled = true;
                break;
        }
    }

    class MyPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored instance and returns it as the key, which isViewFromObject matches
            // by identity.
            container.addView(mView.get(position), 0);
            return mView.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the pager but kept in mView, so showing the page again
            // reuses it.
            container.removeView(mView.get(position));
        }

        @Override
        public int getCount() {
            return mView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
