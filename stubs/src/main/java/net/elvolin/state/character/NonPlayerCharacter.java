// Stand-in for the engine's NonPlayerCharacter: a character with an npcId in its definition; it is not the engine's code.
package net.elvolin.state.character;

import org.json.JSONObject;

public class NonPlayerCharacter extends Character {
    public NonPlayerCharacter(JSONObject def) {
        super(def);
    }

    public long getNpcId() {
        return def.optLong("npcId");
    }
}
