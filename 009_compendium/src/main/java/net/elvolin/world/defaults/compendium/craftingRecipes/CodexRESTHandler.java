/*
 * Serves a JSON codex of crafting recipes and tracks recipe learning for connected characters.
 * handleGet copies and sorts the world's recipes, then lists either all of them or only those
 * whose ids appear in the learned list stored on the character named by the uri's trailing
 * segment. The constructor registers this handler as a connection listener. On each connect, a
 * LearnRecipeMetricListener is attached to the character's item-crafted metric and kept in a
 * static map by character name. On disconnect, that same instance is taken from the map and
 * detached.
 */
package net.elvolin.world.defaults.compendium.craftingRecipes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.elvolin.state.State;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.compendium.rest.BaseCodexRESTHandler;
import net.elvolin.state.metric.IMetricListener;
import net.elvolin.state.recipe.Recipe;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodexRESTHandler extends BaseCodexRESTHandler implements State.IPlayerCharacterConnectionListener {

    public CodexRESTHandler() {
        State.instance().addPlayerCharacterConnectionListener(this);

        super.setStartsWith(true);
    }

    @Override
    public String getName() {
        return "Crafting Recipes";
    }

    @Override
    public String getDescription() {
        return "Provides a complete accounting of this server's available crafting recipes.";
    }

    @Override
    protected JSONObject handleGet(String uri,HttpServletRequest request) {
        List<Recipe> recipes = new ArrayList<Recipe>(State.instance().getWorld().getRecipes().listRecipes());
        JSONObject codex = new JSONObject();
        JSONArray recipesJ = new JSONArray();
        // Null means no character matched the uri, which shows every recipe; an empty list means a
        // matched character has learned nothing, which shows none unless easy mode is on.
        Collection<String> recipeIds = this.getLearnedRecipeIds(uri);

        codex.put("recipes",recipesJ);

        // Sorts by Recipe's natural ordering, so the output order is stable across requests; the
        // copy made above keeps the world's own list unsorted.
        Collections.sort(recipes);

        for(Recipe recipe : recipes) {
            // Easy mode, or no matching character, lists every recipe; otherwise only learned ones
            if(State.instance().getWorld().getWorldConfigProperty("default.compendium.crafting.recipe.easy.mode.enable",false) || recipeIds == null || recipeIds.contains(recipe.getRecipeId())) {
                recipesJ.put(recipe.toJSONObject());
            }
        }

        return codex;
    }

    /**
     * Returns the recipe ids learned by the character named in the uri,
     * or null if no such character exists.
     */
    private Collection<String> getLearnedRecipeIds(String uri) {
        List<String> recipeIds = null;
        PlayerCharacter pc = null;

        // The character name is the uri after the handler's context with every slash removed; for
        // example, context "/codex/recipes" and uri "/codex/recipes/Hero/" look up "Hero".
        if((pc = State.instance().findCharacter(uri.substring(this.getContext().length()).replace("/",""))) != null) {
            JSONArray recipesJ = null;

            if((recipesJ = (JSONArray)pc.getProp("net.elvolin.world.defaults.compendium.craftingRecipes.Codex.learnedRecipes")) != null) {
                recipeIds = new ArrayList<String>();

                for(int i = 0; i < recipesJ.length(); i++) {
                    recipeIds.add(recipesJ.getString(i));
                }
            } else {
                // A matched character with no stored property is treated as having learned nothing
                // rather than as unknown.
                recipeIds = new ArrayList<String>();
            }
        }

        return recipeIds;
    }

    /**
     * Crafting metric listeners by character name.
     */
    private static Map<String,IMetricListener> metricListeners = new HashMap<String,IMetricListener>();

    @Override
    public void characterConnected(PlayerCharacter pc) {
        // The listener is stored before registration so that the exact same instance can be found
        // and removed on disconnect.
        metricListeners.put(pc.getName(),new LearnRecipeMetricListener(pc));
        
        pc.getMetricsManager().addListener("CORE.METRIC.ITEM.CRAFTED",metricListeners.get(pc.getName()));
    }

    @Override
    public void characterDisconnected(PlayerCharacter pc) {
        // Only characters that registered a listener here are detached; remove both returns the
        // listener for removeListener and clears the map entry.
        if(metricListeners.containsKey(pc.getName())) {
            pc.getMetricsManager().removeListener("CORE.METRIC.ITEM.CRAFTED",metricListeners.remove(pc.getName()));
        }
    }
}
