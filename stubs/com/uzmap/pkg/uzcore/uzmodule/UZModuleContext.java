// Stand-in for the APICloud engine: one JavaScript call, its params and its callback.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    /** How the host hands a callback back to the JavaScript side. */
    public interface Callback {
        void onCallback(JSONObject ret, JSONObject err, boolean deleteJs);
    }

    private final JSONObject params;
    private final Callback callback;
    private boolean interrupted;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params == null ? new JSONObject() : params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public String optString(String name, String defaultValue) {
        return params.optString(name, defaultValue);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return params.optBoolean(name, defaultValue);
    }

    public int optInt(String name, int defaultValue) {
        return params.optInt(name, defaultValue);
    }

    public double optDouble(String name, double defaultValue) {
        return params.optDouble(name, defaultValue);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public boolean isNull(String name) {
        return params.isNull(name);
    }

    public void success(JSONObject ret, boolean deleteJs) {
        if (!interrupted) {
            callback.onCallback(ret, null, deleteJs);
        }
    }

    public void error(JSONObject ret, JSONObject err, boolean deleteJs) {
        if (!interrupted) {
            callback.onCallback(ret, err, deleteJs);
        }
    }

    /** Ends the call: the JavaScript callback is let go, so nothing later reaches it. */
    public void interrupt() {
        interrupted = true;
    }
}
