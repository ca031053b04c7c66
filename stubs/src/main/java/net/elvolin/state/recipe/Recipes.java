// Stand-in for the engine's Recipes: it holds the recipes of a JSON array, keyed by id; it is not the engine's code.
package net.elvolin.state.recipe;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

public class Recipes {
    private final Map<String, Recipe> recipes = new LinkedHashMap<String, Recipe>();

    public Recipes(JSONArray a) {
        for (int i = 0; a != null && i < a.length(); i++) {
            Recipe r = new Recipe(a.getJSONObject(i));
            recipes.put(r.getRecipeId(), r);
        }
    }

    public Recipe getRecipe(String id) {
        return recipes.get(id);
    }

    public Collection<Recipe> listRecipes() {
        return recipes.values();
    }
}
