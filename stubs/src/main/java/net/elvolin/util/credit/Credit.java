// Stand-in for the engine's Credit: it holds one JSON credit entry; it is not the engine's code.
package net.elvolin.util.credit;

import org.json.JSONObject;

public class Credit {
    private final JSONObject json;

    public Credit(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
