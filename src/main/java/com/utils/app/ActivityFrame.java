package com.utils.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarino.R;

/**
 * Base of the app's screens. onCreate sets no content, so subclasses may still request window
 * features; they set their layout through initTopBar or setContentView.
 */
public class ActivityFrame extends BaseActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ExitApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Sets the layout; when it holds a TopBar (R.id.topbar), its back button finishes the screen.
     */
    protected void initTopBar(int layoutResId) {
        setContentView(layoutResId);
        View topBar = findViewById(R.id.topbar);
        if (topBar != null) {
            topBar.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    protected void openActivityForResult(Class<?> pClass, int requestCode) {
        startActivityForResult(new Intent(this, pClass), requestCode);
    }

    /**
     * No screen shows a progress dialog, so there is none to dismiss.
     */
    protected void cancelProgressDialog() {
    }
}
