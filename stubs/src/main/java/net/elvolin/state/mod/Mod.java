// Stand-in for the engine's Mod: it holds one mod's JSON description; it is not the engine's code.
package net.elvolin.state.mod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.elvolin.util.credit.Credit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mod {
    private final JSONObject json;
    private final JSONObject subsystems;

    public Mod(JSONObject json) {
        this.json = json;
        this.subsystems = json.has("subsystems") ? json.getJSONObject("subsystems") : new JSONObject();
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getDescription() {
        return json.optString("description", null);
    }

    public String getVersion() {
        return json.optString("version", null);
    }

    public List<Credit> getCredits() {
        JSONArray a = json.optJSONArray("credits");

        if (a == null) {
            return null;
        }

        List<Credit> credits = new ArrayList<Credit>();

        for (int i = 0; i < a.length(); i++) {
            credits.add(new Credit(a.getJSONObject(i)));
        }

        return credits;
    }

    public Collection<String> listSubsystems() {
        return subsystems.keySet();
    }

    public String getSubsystemImpl(String subsystem) {
        return subsystems.optString(subsystem, null);
    }
}
