// Stand-in for the engine's Settlements: it holds the settlement definitions it is built from; it is not the engine's code.
package net.elvolin.state.settlement;

import org.json.JSONArray;

public class Settlements {
    private final JSONArray json;

    public Settlements(JSONArray json) {
        this.json = json;
    }
}
