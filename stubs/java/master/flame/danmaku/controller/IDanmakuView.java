// Replacement for DanmakuFlameMaster's danmaku view interface (master.flame.danmaku), which no registry
// serves: a surface on which items float across, with only what DanmuControl calls.
package master.flame.danmaku.controller;

import android.view.View;

public interface IDanmakuView {

    /** Floats the item across the view, from its right edge out at the left. */
    void addDanmaku(View item);

    void pause();

    void resume();

    /** Stops and removes every item. */
    void release();
}
