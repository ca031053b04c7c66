// Stand-in for the engine's Recipe: it holds one JSON recipe; the result is the item named by "result"; it is not the engine's code.
package net.elvolin.state.recipe;

import net.elvolin.state.State;
import net.elvolin.state.item.Item;

import org.json.JSONObject;

public class Recipe implements Comparable<Recipe> {
    private final JSONObject json;

    public Recipe(JSONObject json) {
        this.json = json;
    }

    public String getRecipeId() {
        return json.optString("id", null);
    }

    public Item getResult() {
        return State.instance().getWorld().getItemDefinitions().getItemDef(json.optString("result", null));
    }

    public JSONObject toJSONObject() {
        return json;
    }

    @Override
    public int compareTo(Recipe o) {
        return String.valueOf(getRecipeId()).compareTo(String.valueOf(o.getRecipeId()));
    }
}
