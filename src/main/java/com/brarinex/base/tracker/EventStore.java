package com.brarinex.base.tracker;

import com.brarinex.base.model.TrackEvent;
import com.brarinex.base.util.PreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored events per key, kept in memory and saved as JSON in the SDK preferences. The in-flight
 * state is not saved, so events read back after a restart can be sent again.
 */
public class EventStore {

    private static final Gson gson = new Gson();
    private static final Map<String, List<TrackEvent>> cache = new HashMap<>();

    /**
     * The stored events not being uploaded right now.
     */
    public static synchronized List<TrackEvent> loadEvents(String key) {
        List<TrackEvent> result = new ArrayList<>();
        for (TrackEvent event : events(key)) {
            if (event.getState() == 0) {
                result.add(event);
            }
        }
        return result;
    }

    public static synchronized void saveEvents(String key, ArrayList<TrackEvent> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        events(key).addAll(list);
        persist(key);
    }

    public static synchronized void setState(String key, List<TrackEvent> list, int state) {
        for (TrackEvent event : events(key)) {
            if (list.contains(event)) {
                event.setState(state);
            }
        }
    }

    public static synchronized void removeEvents(String key, List<TrackEvent> list) {
        if (events(key).removeAll(list)) {
            persist(key);
        }
    }

    /**
     * Deletes the saved events of the key.
     */
    public static synchronized void clear(String key) {
        events(key).clear();
        PreferencesHelper.remove(key);
    }

    /**
     * Drops the in-memory copy, so the next access reads the preferences again.
     */
    public static synchronized void reset(String key) {
        cache.remove(key);
    }

    private static List<TrackEvent> events(String key) {
        List<TrackEvent> list = cache.get(key);
        if (list == null) {
            try {
                list = gson.fromJson(PreferencesHelper.getString(key, ""), new TypeToken<ArrayList<TrackEvent>>() {
                }.getType());
            } catch (Exception ignored) {
                // unreadable data is dropped
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            cache.put(key, list);
        }
        return list;
    }

    private static void persist(String key) {
        PreferencesHelper.putString(key, gson.toJson(cache.get(key)));
    }
}
