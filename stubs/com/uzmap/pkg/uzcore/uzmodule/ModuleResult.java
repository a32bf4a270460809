// Stand-in for the APICloud engine: the value that a "_sync" method returns to JavaScript.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class ModuleResult {

    private final Object value;

    public ModuleResult(String value) {
        this.value = value;
    }

    public ModuleResult(boolean value) {
        this.value = value;
    }

    public ModuleResult(JSONObject value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
