// Stand-in for the engine's PropertyDefinition: a registered property key and its description; it is not the engine's code.
package net.elvolin.server;

import org.json.JSONObject;

public class PropertyDefinition {
    private final String key;
    private final String description;

    public PropertyDefinition(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public JSONObject toJSONObject() {
        return new JSONObject().put("key", key).put("description", description);
    }

    public String getKey() {
        return key;
    }
}
