// Stand-in for the engine's CraftingDisciplines: it holds the definitions it was given; it is not the engine's code.
package net.elvolin.state.crafting;

import org.json.JSONArray;

public class CraftingDisciplines {
    private final JSONArray definitions;

    public CraftingDisciplines(JSONArray a) {
        this.definitions = a;
    }
}
