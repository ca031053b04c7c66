// Stand-in for the engine's Advancements: advancement definitions by their "id"; it is not the engine's code.
package net.elvolin.state.character.advancement;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Advancements {
    private final Map<String, JSONObject> advancements = new HashMap<String, JSONObject>();

    public Advancements(JSONArray a) {
        for (int i = 0; i < a.length(); i++) {
            advancements.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        }
    }

    public JSONObject getAdvancement(String id) {
        return advancements.get(id);
    }
}
