// Stand-in for the engine's ProceduralNpcDefinitions: it holds the definitions it was given; it is not the engine's code.
package net.elvolin.state.character.procedural;

import org.json.JSONObject;

public class ProceduralNpcDefinitions {
    private final JSONObject definitions;

    public ProceduralNpcDefinitions(JSONObject o) {
        this.definitions = o;
    }
}
