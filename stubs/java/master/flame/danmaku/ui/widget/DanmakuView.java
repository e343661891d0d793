// Replacement for DanmakuFlameMaster's DanmakuView (master.flame.danmaku), which no registry serves: each
// item is a child view that scrolls from right to left on a random lane and is removed once out of sight.
package master.flame.danmaku.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import master.flame.danmaku.controller.IDanmakuView;

public class DanmakuView extends FrameLayout implements IDanmakuView {

    private static final long DURATION = 6000;
    private final List<Animator> mAnimators = new ArrayList<>();
    private final Random mRandom = new Random();

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addDanmaku(final View item) {
        // Each item is a child view that shows at once, with no prepare step, while
        // DanmakuFlameMaster draws its items on its own surface once prepared.
        item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int height = Math.max(1, item.getMeasuredHeight());
        item.setTranslationY(mRandom.nextInt(Math.max(1, getHeight() / height)) * height);
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ObjectAnimator animator = ObjectAnimator.ofFloat(item, TRANSLATION_X, getWidth(), -item.getMeasuredWidth());
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimators.remove(animation);
                removeView(item);
            }
        });
        mAnimators.add(animator);
        animator.start();
    }

    @Override
    public void pause() {
        for (Animator animator : mAnimators) {
            animator.pause();
        }
    }

    @Override
    public void resume() {
        for (Animator animator : mAnimators) {
            animator.resume();
        }
    }

    @Override
    public void release() {
        for (Animator animator : new ArrayList<>(mAnimators)) {
            animator.cancel();
        }
        removeAllViews();
    }
}
