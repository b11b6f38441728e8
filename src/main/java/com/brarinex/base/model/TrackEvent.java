package com.brarinex.base.model;

import com.brarinex.base.net.ex.util.StringEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * One tracked event as it is stored and uploaded. The extra items are kept as JSON text, so the
 * event stays serializable whatever values were passed.
 */
public class TrackEvent implements Serializable {

    private String id;
    private String page;
    private String event;
    private String value;
    private String ext;
    private boolean normalOp;
    private long time;
    /** 1 while an upload of this event is in flight, else 0. Not persisted. */
    private transient int state;

    public TrackEvent(String page, String event, String value, Map<String, Object> items, boolean normalOp) {
        this.id = UUID.randomUUID().toString();
        this.page = page;
        this.event = event;
        this.value = value;
        this.ext = items != null ? new JSONObject(items).toString() : null;
        this.normalOp = normalOp;
        this.time = System.currentTimeMillis();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("page", page);
            json.put("event", event);
            json.put("value", value);
            json.put("ext", ext != null ? new JSONObject(ext) : new JSONObject());
            json.put("op", normalOp ? 1 : 0);
            json.put("ts", time);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * The plain form, encoded.
     */
    public String toSecureJsonString() {
        return StringEncoder.encode(toJsonString());
    }

    /**
     * The out channel's flat form: action, category and label with the extra items beside them.
     */
    public JSONObject toRedOutJson() {
        JSONObject json = new JSONObject();
        try {
            if (ext != null) {
                JSONObject items = new JSONObject(ext);
                Iterator<String> keys = items.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    json.put(key, items.get(key));
                }
            }
            json.put("action", page);
            json.put("category", event);
            json.put("label", value);
            json.put("ts", time);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
