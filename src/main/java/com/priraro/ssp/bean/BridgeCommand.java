/*
 * Turns a JSON command string into a command name, a parameter object and a callback name, read
 * from the keys "ncmd", "nparams" and "callbackWcmd".
 */
package com.priraro.ssp.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeCommand {

    private String command;
    private JSONObject params;
    private String callbackCommand;

    /**
     * Returns null for a null or empty string and for text that does not parse as a JSON object,
     * because the bean is created only after parsing succeeds; absent keys give empty strings for
     * the two names and null params.
     */
    public static BridgeCommand parse(String command) {
        if (TextUtils.isEmpty(command)) {
            return null;
        }
        BridgeCommand bridgeCommand = null;
        try {
            JSONObject jo = new JSONObject(command);
            bridgeCommand = new BridgeCommand();
            bridgeCommand.setCommand(jo.optString("ncmd"));
            JSONObject params = jo.optJSONObject("nparams");
            bridgeCommand.setParams(params);
            bridgeCommand.setCallbackCommand(jo.optString("callbackWcmd"));
        } catch (JSONException e) {
        }
        return bridgeCommand;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setCallbackCommand(String callbackCommand) {
        this.callbackCommand = callbackCommand;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public String getCallbackCommand() {
        return callbackCommand;
    }


}
