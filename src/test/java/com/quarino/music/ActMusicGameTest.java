package com.quarino.music;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarino.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick a track, hit a lit cell, the score dialog's grade, and a replayed round that ends in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class ActMusicGameTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty("server.url", ApiServer.start());
    }

    @After
    public void stopBeats() {
        ActMusicGame.replayCount++;
    }

    @Test
    public void aHitScoresTwentyAndTheGradeFollowsTheScore() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.quarino/" + R.raw.music_qiu),
                new ShadowMediaPlayer.MediaInfo(102500, 0));
        ActMusicSelect select = Robolectric.setupActivity(ActMusicSelect.class);
        RecyclerView list = (RecyclerView) select.findViewById(R.id.recycler);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent game = shadowOf(select).getNextStartedActivity();
        assertEquals(3, game.getIntExtra("iLoc", 0));
        assertTrue(select.isFinishing());

        ActMusicGame act = Robolectric.buildActivity(ActMusicGame.class, game).setup().get();
        TextView score = (TextView) act.findViewById(R.id.tvScore);
        View lit = null;
        for (long end = System.currentTimeMillis() + 5000; lit == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup grid = (ViewGroup) act.findViewById(R.id.gv);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i).findViewById(R.id.ivTop);
                if (cell.getBackground() instanceof AnimationDrawable) {
                    lit = cell;
                }
            }
        }
        assertNotNull("no beat lit a cell", lit);
        lit.performClick();
        assertEquals("20", score.getText().toString());

        assertEquals(R.drawable.level_c, gradeAfterPause(act, "20"));
        assertEquals(R.drawable.level_b, gradeAfterPause(act, "4500"));
        assertEquals(R.drawable.level_a, gradeAfterPause(act, "9000"));

        Dialog last = ShadowDialog.getLatestDialog();
        last.findViewById(R.id.replay).performClick();
        assertEquals("0", score.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(103000));
        assertNotSame("the replayed track's end shows its score", last, ShadowDialog.getLatestDialog());
        assertEquals(R.drawable.level_c, shadowOf(ShadowDialog.getLatestDialog().findViewById(R.id.img_defen).getBackground())
                .getCreatedFromResId());
    }

    /** Pauses with the score given and returns the grade image the score dialog shows. */
    private int gradeAfterPause(ActMusicGame act, String score) {
        ((TextView) act.findViewById(R.id.tvScore)).setText(score);
        act.findViewById(R.id.start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(score, ((TextView) dialog.findViewById(R.id.score)).getText().toString());
        return shadowOf(dialog.findViewById(R.id.img_defen).getBackground()).getCreatedFromResId();
    }
}
