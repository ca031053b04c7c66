// Stand-in for the engine's SpellSchools: it holds the spell school definitions it is built from; it is not the engine's code.
package net.elvolin.state.spell;

import org.json.JSONArray;

public class SpellSchools {
    private final JSONArray json;

    public SpellSchools(JSONArray json) {
        this.json = json;
    }
}
