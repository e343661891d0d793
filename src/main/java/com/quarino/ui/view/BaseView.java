/*
 * Base for composite views. Each constructor inflates the subclass's layout from getLayoutResId
 * directly into this RelativeLayout and then calls init, so subclasses can look up their children
 * inside init. The lifecycle, clear and reset hooks are empty, for subclasses to override. The
 * show, hide and invisible helpers set VISIBLE, GONE and INVISIBLE on this view or on a given
 * child.
 */
package com.quarino.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseView extends RelativeLayout {
    public LayoutInflater inflater;

    public abstract int getLayoutResId();

    public abstract void init();

    public BaseView(Context context) {
        super(context);
        // These calls run inside the superclass constructor, before any subclass field
        // initializers. A subclass field that has an initializer is reassigned after init returns,
        // overwriting whatever init stored in it.
        setContentView();
        init();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView();
        init();
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContentView();
        init();
    }

    private void setContentView() {
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(getLayoutResId(), this, true);
    }

    public void onDestroy() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void invisible() {
        setVisibility(View.INVISIBLE);
    }

    public String getLogTag() {
        return this.getClass().getSimpleName();
    }

    public void clear() {
    }

    public void reset() {
    }

    public void onShow(){}

    public void hide(View subView) {
        subView.setVisibility(View.GONE);
    }

    public void show(View subView) {
        subView.setVisibility(View.VISIBLE);
    }

    public void invisible(View subView) {
        subView.setVisibility(View.INVISIBLE);
    }
}
