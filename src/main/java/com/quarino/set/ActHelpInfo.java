/*
 * Shows one help article. initView reads the articleId extra that ActHelp puts in the bundle.
 * initData appends that id to the article-content URL, parses the reply into DarenArticleBean and
 * puts its content into the justified text view.
 */
package com.quarino.set;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quarino.R;
import com.quarino.javabean.DarenArticleBean;
import com.utils.app.ActivityFrame;
import com.utils.controller.justified.JustifiedTextView;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;

public class ActHelpInfo extends ActivityFrame {


    private ListView lv;
    private JustifiedTextView tv;
    private int articleId;
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_helpinfo);
        initView();
        initData();
    }

    private void initView(){
        lv = ((ListView)findViewById(R.id.lv));
        tv = ((JustifiedTextView)findViewById(R.id.tv));
        // getExtras() must be non-null here, so this activity expects to be started with the
        // articleId bundle.
        articleId = getIntent().getExtras().getInt("articleId");
    }

    private void initData(){
        new HttpUtil(AppURL.articleContent+articleId,this,false) {
            @Override
            protected void onUIThread(String result) {
                DarenArticleBean darenArticleBean = new Gson().fromJson(result,DarenArticleBean.class);
                String text = darenArticleBean.getBody().getContent();
                // Content exactly 122 characters long is replaced by a built-in list of Bluetooth
                // connection steps; content of any other length is shown as received.
                if (text.length()==122){
                    tv.setText("1、确保手机蓝牙已开启;\n2、长按硬件开关按钮，打开设备;\n3、点击APP页面中的“开始连接”;\n4、系统自动搜索您的设备，连接成功即跳转入APP操作页面;");
                }else {
                 tv.setText(text);
                }
            }

            @Override
            protected void onFailure() {

            }
        };
    }
}
