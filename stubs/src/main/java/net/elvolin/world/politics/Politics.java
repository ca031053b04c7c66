// Stand-in for the engine's Politics: it holds its map generator and factions by id; it is not the engine's code.
package net.elvolin.world.politics;

import java.util.LinkedHashMap;
import java.util.Map;

import net.elvolin.world.politics.map.generator.IPoliticalMapGenerator;

import org.json.JSONObject;

public class Politics {
    private final IPoliticalMapGenerator pmg;
    private final Map<Long, Faction> factions = new LinkedHashMap<Long, Faction>();

    public Politics(IPoliticalMapGenerator pmg) {
        this.pmg = pmg;
    }

    public void addFaction(long id, Faction faction) {
        factions.put(id, faction);
    }

    public Faction getFaction(long id) {
        return factions.get(id);
    }

    public JSONObject toJSONObject() {
        JSONObject f = new JSONObject();

        for (Map.Entry<Long, Faction> e : factions.entrySet()) {
            f.put(String.valueOf(e.getKey()), e.getValue().json);
        }

        return new JSONObject().put("factions", f);
    }
}
