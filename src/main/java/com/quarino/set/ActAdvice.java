/*
 * Takes a feedback text and posts it with the stored user id. The button calls submit, which
 * checks the text, builds the form and sends it.
 */
package com.quarino.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quarino.R;
import com.util.topbar.TopBar;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈页面: sends the text to AppURL.feedback, thanks and closes.
 */
public class ActAdvice extends ActivityFrame {

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_advice);
        ((TopBar) findViewById(R.id.topbar)).setMText("意见反馈");
        etContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The text is trimmed, so whitespace-only input counts as empty and only shows the prompt,
        // with no request.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toasts.showShort("请输入您的意见");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", SharePreferenceMy.getUserId(this));
        map.put("content", content);
        new HttpUtil(AppURL.feedback, map, this, false) {
            @Override
            protected void onUIThread(String result) {
                Toasts.showShort("感谢您的反馈");
                // The screen closes only on success. onFailure does nothing, so the text stays for
                // another try.
                finish();
            }

            @Override
            protected void onFailure() {

            }
        };
    }
}
