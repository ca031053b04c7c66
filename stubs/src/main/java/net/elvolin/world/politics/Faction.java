// Stand-in for the engine's Faction: it holds one JSON faction definition; it is not the engine's code.
package net.elvolin.world.politics;

import org.json.JSONObject;

public class Faction {
    final JSONObject json;

    public Faction(JSONObject json) {
        this.json = json;
    }

    public int getInitialStanding() {
        return json.optInt("initialStanding");
    }
}
