/*
 * Keeps a static, thread-safe registry of level-change callbacks keyed by string and broadcasts
 * each new level to all of them; reusing a key replaces the earlier listener.
 */
package com.quarino.listeners;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerHub {

    public static interface LevelChangeListener {
        public void onLevelChange(int newlevel);
    }

    public static final Map<String, LevelChangeListener> levelChangeListenerMap = new ConcurrentHashMap<String, LevelChangeListener>();

    public static void addLevelChangeListener(String key,
            LevelChangeListener listener) {
        // Null keys or listeners are dropped here, because ConcurrentHashMap rejects nulls.
        if (key != null && listener != null) {
            levelChangeListenerMap.put(key, listener);
        }
    }

    public static void removeLevelChangeListener(String key) {
        levelChangeListenerMap.remove(key);
    }

    public static void onLevelChange(int newlevel) {
        // The concurrent map's iterator does not throw if listeners are added or removed
        // mid-broadcast; such changes may or may not be seen.
        Iterator<Entry<String, LevelChangeListener>> it = levelChangeListenerMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, LevelChangeListener> entry = it.next();
            entry.getValue().onLevelChange(newlevel);
        }
    }
}
