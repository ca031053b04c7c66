// Stand-in for the engine's Deities: it holds the deity definitions it is built from; it is not the engine's code.
package net.elvolin.state.deity;

import org.json.JSONArray;

public class Deities {
    private final JSONArray json;

    public Deities(JSONArray json) {
        this.json = json;
    }
}
