package com.meltador.android.util;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Keeps the objects that asked for app-wide events, by event id. Id 999 means "emoji loaded":
 * screens that show emoji register for it while they are open.
 */
public class NotificationCenter {

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final NotificationCenter instance = new NotificationCenter();
    private final SparseArray<ArrayList<Object>> observers = new SparseArray<ArrayList<Object>>();

    public static NotificationCenter getInstance() {
        return instance;
    }

    public synchronized void addObserver(Object observer, int id) {
        ArrayList<Object> objects = observers.get(id);
        if (objects == null) {
            objects = new ArrayList<Object>();
            observers.put(id, objects);
        }
        if (!objects.contains(observer)) {
            objects.add(observer);
        }
    }

    public synchronized void removeObserver(Object observer, int id) {
        ArrayList<Object> objects = observers.get(id);
        if (objects != null) {
            objects.remove(observer);
            if (objects.isEmpty()) {
                observers.remove(id);
            }
        }
    }
}
