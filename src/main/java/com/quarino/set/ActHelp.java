/*
 * Shows the help-centre list. onCreate sets the layout and wires the list in initView, then
 * initData fetches the help index and parses it with Gson into HelpListBean. The parsed body list
 * is kept in bodyBeen and handed to AdapterSet in help mode. Tapping a row opens ActHelpInfo with
 * that row's articleId.
 */
package com.quarino.set;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quarino.R;
import com.quarino.javabean.HelpListBean;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;

import java.util.List;

/**
 * 帮助中心页面
 */
public class ActHelp extends ActivityFrame {

    private Button btnExit;
    private ListView lv;
    private List<HelpListBean.BodyBean> bodyBeen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_help);
        initView();
        initData();
    }

    private void initData(){
        // The request is issued just by constructing this anonymous HttpUtil, and onUIThread
        // receives the raw response string. onFailure does nothing, so on failure the list stays
        // without an adapter.
        new HttpUtil(AppURL.help,this,false) {
            @Override
            protected void onUIThread(String result) {
                HelpListBean helpListBean = new Gson().fromJson(result,HelpListBean.class);
                bodyBeen = helpListBean.getBody();
                lv.setAdapter(new AdapterSet(ActHelp.this,bodyBeen,true));
            }

            @Override
            protected void onFailure() {

            }
        };
    }



    private void initView() {
        lv = ((ListView)findViewById(R.id.lv));


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes bodyBeen directly, which lines up because the adapter
                // was built from the same list. The "articleId" key must match the key ActHelpInfo
                // reads.
                int articleId = bodyBeen.get(position).getArticleId();
                Bundle bundle = new Bundle();
                bundle.putInt("articleId",articleId);
                openActivity(ActHelpInfo.class,bundle);
            }
        });
    }


}
