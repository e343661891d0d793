/*
 * Shows a fixed list of eleven songs below a header row. When one is tapped, it opens the music
 * game with that song's number and closes itself. initView builds the song beans in playing order
 * and hands them to AdapterMusicSelect, with this activity as its click listener. The adapter
 * reports the tapped row as a data index with the header already removed, and passPosition turns
 * that index into the iLoc extra.
 */
package com.quarino.music;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.quarino.R;
import com.quarino.javabean.MusicBean;
import com.utils.app.ActivityFrame;
import com.utils.tools.LogUtil;
import com.utils.tools.MyBluetoothManager;

import java.util.ArrayList;

/**
 * 选择音乐页面
 *
 */
public class ActMusicSelect extends ActivityFrame implements AdapterMusicSelect.OnRecylerClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_selectmusic);
        initView();

    }

    private void initView() {

        /** ——————————————————————————————————————————————————————————————参数设置开始———————————————————————————————————————————————————————————————— **/

        final RecyclerView mRecycler = (RecyclerView) findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The order of these adds fixes each song's number: the first added becomes iLoc 1 and the
        // last iLoc 11, so reordering them changes which song the game receives. Levels run from 3
        // to 9 and pick the level image in the adapter.
        ArrayList<MusicBean> mList = new ArrayList<>();
        MusicBean musicBean1 = new MusicBean();
        musicBean1.setMusicname("Neuro Dance");
        musicBean1.setLevel(3);
        MusicBean musicBean2 = new MusicBean();
        musicBean2.setMusicname("自我暴乱");
        musicBean2.setLevel(3);
        MusicBean musicBean3 = new MusicBean();
        musicBean3.setMusicname("秋");
        musicBean3.setLevel(4);
        MusicBean musicBean4 = new MusicBean();
        musicBean4.setMusicname("七彩霓虹灯");
        musicBean4.setLevel(4);
        MusicBean musicBean5 = new MusicBean();
        musicBean5.setMusicname("Rave Noise");
        musicBean5.setLevel(5);
        MusicBean musicBean6 = new MusicBean();
        musicBean6.setMusicname("Horse Face");
        musicBean6.setLevel(5);
        MusicBean musicBean7 = new MusicBean();
        musicBean7.setMusicname("Sparkle");
        musicBean7.setLevel(6);
        MusicBean musicBean8 = new MusicBean();
        musicBean8.setMusicname("Frozen");
        musicBean8.setLevel(6);
        MusicBean musicBean9 = new MusicBean();
        musicBean9.setMusicname("小尾巴之歌");
        musicBean9.setLevel(7);
        MusicBean musicBean10 = new MusicBean();
        musicBean10.setMusicname("S&M");
        musicBean10.setLevel(8);
        MusicBean musicBean11 = new MusicBean();
        musicBean11.setMusicname("Voltage");
        musicBean11.setLevel(9);

        mList.add(musicBean1);
        mList.add(musicBean2);
        mList.add(musicBean3);
        mList.add(musicBean4);
        mList.add(musicBean5);
        mList.add(musicBean6);
        mList.add(musicBean7);
        mList.add(musicBean8);
        mList.add(musicBean9);
        mList.add(musicBean10);
        mList.add(musicBean11);

        // Inflated with the list as parent but not attached, so it gets the list's layout params;
        // the adapter shows it as row 0.
        View headerView = LayoutInflater.from(this).inflate(R.layout.act_music_select_head, mRecycler, false);

        AdapterMusicSelect mAdapter = new AdapterMusicSelect(this, mList);
        mAdapter.setOnRecylerClickListener(this);
        // From here on the adapter has one extra row at the top. Click positions are shifted back
        // by one before they reach passPosition.
        mAdapter.addHeaderView(headerView);
        mRecycler.setAdapter(mAdapter);

        /** ——————————————————————————————————————————————————————————————参数设置结束———————————————————————————————————————————————————————————————— **/
    }

    /**
     * position is a data index from 0 to 10.
     */
    @Override
    public void passPosition(final int position) {
        Bundle bundle;
        // When a device is connected, the extras this screen was started with are reused, so
        // values such as deviceId pass on to the game. Otherwise a fresh bundle carries only iLoc.
        if (MyBluetoothManager.isBluetoothConnected) {
            bundle = getIntent().getExtras();
        } else {
            bundle = new Bundle();
        }
        // Each case stores position plus one: tapping the third song, position 2, sends iLoc 3. A
        // position outside 0 to 10 adds no iLoc.
        switch (position){
            case 0:
                bundle.putInt("iLoc", 1);
                break;
            case 1:
                bundle.putInt("iLoc", 2);
                break;
            case 2:
                bundle.putInt("iLoc", 3);
                break;
            case 3:
                bundle.putInt("iLoc", 4);
                break;
            case 4:
                bundle.putInt("iLoc", 5);
                break;
            case 5:
                bundle.putInt("iLoc", 6);
                break;
            case 6:
                bundle.putInt("iLoc", 7);
                break;
            case 7:
                bundle.putInt("iLoc", 8);
                break;
            case 8:
                bundle.putInt("iLoc", 9);
                break;
            case 9:
                bundle.putInt("iLoc", 10);
                break;
            case 10:
                bundle.putInt("iLoc", 11);
                break;
        }
        // Logs deviceId, or -1 when the bundle has none, as happens with a fresh bundle.
        LogUtil.d("FragHome", "选择音乐 启动 ActMusicGame deviceId=" + bundle.getInt("deviceId", -1));
        openActivity(ActMusicGame.class, bundle);
        // Finishing here means pressing back in the game does not return to this list.
        finish();
    }
}
