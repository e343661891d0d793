/*
 * Checks the strength screen. A ListenerHub listener records each level sent as the SeekBar moves
 * and as plus and minus are tapped. The stored progress is read back from SharePreferenceMy, and
 * finishing must return RESULT_OK with the level.
 */
package com.quarino.my;

import android.app.Activity;
import android.widget.SeekBar;

import com.quarino.R;
import com.quarino.listeners.ListenerHub;
import com.utils.tools.SharePreferenceMy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Strength: the bar's progress (also stepped by minus and plus) is stored, sent as level 1..5, and returned. */
@RunWith(RobolectricTestRunner.class)
public class ActLevelTest {

    @Test
    public void progressMapsToFiveLevelsSentLiveAndReturned() {
        final List<Integer> sent = new ArrayList<>();
        ListenerHub.addLevelChangeListener("test", new ListenerHub.LevelChangeListener() {
            @Override
            public void onLevelChange(int newlevel) {
                sent.add(newlevel);
            }
        });
        ActLevel level = Robolectric.buildActivity(ActLevel.class).setup().get();
        SeekBar bar = (SeekBar) level.findViewById(R.id.levelline);
        // The progress values straddle each step of 20: 20 gives 1, 21 and 40 give 2, 41 and 60
        // give 3, 61 and 80 give 4, and 81 and 100 give 5.
        for (int progress : new int[]{20, 21, 40, 41, 60, 61, 80, 81, 100}) {
            bar.setProgress(progress);
        }
        // Plus at 100 changes nothing and sends nothing; each of the two minus taps sends 5 and
        // together they leave progress at 98, which is what gets stored.
        level.findViewById(R.id.ll_plus).performClick();
        level.findViewById(R.id.ll_reduce).performClick();
        level.findViewById(R.id.ll_reduce).performClick();
        assertEquals(Arrays.asList(1, 2, 2, 3, 3, 4, 4, 5, 5, 5, 5), sent);
        assertEquals(98, SharePreferenceMy.getLevel(level));

        level.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(level).getResultCode());
        assertEquals(5, shadowOf(level).getResultIntent().getIntExtra("level", 0));
        // Unregisters the listener so it records nothing in later tests.
        ListenerHub.removeLevelChangeListener("test");
    }
}
