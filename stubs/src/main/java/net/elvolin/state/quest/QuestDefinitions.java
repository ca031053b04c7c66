// Stand-in for the engine's QuestDefinitions: it holds the quest definitions it is built from; it is not the engine's code.
package net.elvolin.state.quest;

import org.json.JSONObject;

public class QuestDefinitions {
    private final JSONObject json;

    public QuestDefinitions(JSONObject json) {
        this.json = json;
    }
}
