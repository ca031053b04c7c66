// Stand-in for the engine's DialogueDefinitions: it holds the dialogue definitions it is built from; it is not the engine's code.
package net.elvolin.state.dialogue;

import org.json.JSONArray;

public class DialogueDefinitions {
    private final JSONArray json;

    public DialogueDefinitions(JSONArray json) {
        this.json = json;
    }
}
