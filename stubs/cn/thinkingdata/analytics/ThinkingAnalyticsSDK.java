// Stand-in for ThinkingData's Android SDK (not served by the Maven registry): only the members this
// app calls. It sends nothing: tracked events and super properties stay in memory, where tests can
// read them; user properties are dropped.
package cn.thinkingdata.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThinkingAnalyticsSDK {

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final List<JSONObject> trackedEvents = new ArrayList<>();
    private final JSONObject superProperties = new JSONObject();
    private String distinctId;

    /**
     * One instance per project id.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.getAppId());
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK();
            instances.put(config.getAppId(), sdk);
        }
        return sdk;
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    /**
     * Records the event with the current super properties, which the event's own properties
     * override.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject props = new JSONObject();
        merge(props, superProperties);
        merge(props, properties);
        JSONObject event = new JSONObject();
        try {
            event.put("#event_name", eventName);
            event.put("#distinct_id", distinctId);
            event.put("#time", System.currentTimeMillis());
            event.put("properties", props);
        } catch (JSONException ignored) {
        }
        trackedEvents.add(event);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void user_set(JSONObject properties) {
    }

    public synchronized List<JSONObject> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    public synchronized JSONObject getSuperProperties() {
        return superProperties;
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        try {
            Iterator<String> keys = from.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                into.put(key, from.get(key));
            }
        } catch (JSONException ignored) {
        }
    }
}
