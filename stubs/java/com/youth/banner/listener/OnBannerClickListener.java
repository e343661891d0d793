// Replacement for youth banner (com.youth.banner), which no registry serves: a tap on a banner image, counted
// from 1.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
