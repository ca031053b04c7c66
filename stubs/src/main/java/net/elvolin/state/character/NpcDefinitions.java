// Stand-in for the engine's NpcDefinitions: it holds the NPC definitions it was given; it is not the engine's code.
package net.elvolin.state.character;

import org.json.JSONArray;

public class NpcDefinitions {
    private final JSONArray definitions;

    public NpcDefinitions(JSONArray a) {
        this.definitions = a;
    }
}
