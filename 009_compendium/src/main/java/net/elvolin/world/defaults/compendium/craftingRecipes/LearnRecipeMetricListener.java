/*
 * Turns each crafted-item metric update for one character into a queued
 * COMPENDIUM.COMMAND.PLAYER.LEARN.RECIPE request carrying that character and the crafted recipe,
 * so crafting something teaches its recipe.
 */
package net.elvolin.world.defaults.compendium.craftingRecipes;

import net.elvolin.command.CommandProperties;
import net.elvolin.command.ex.CommandNotSupportedException;
import net.elvolin.command.ex.IsNotServerInvokedCommand;
import net.elvolin.state.State;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.metric.IMetricListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues a learn recipe command whenever the character crafts an item.
 */
final class LearnRecipeMetricListener implements IMetricListener {
    
    /**
     * The character captured when it connected; every request this listener queues names it.
     */
    private PlayerCharacter pc;

    public LearnRecipeMetricListener(PlayerCharacter pc) {
        this.pc = pc;
    }

    @Override
    public final void metricUpdated(String metric, Object oldValue, Object newValue) {
        try {
            CommandProperties cProps = null;

            (cProps = new CommandProperties()).setPlayerCharacter("character",this.pc);
            // Expects the metric's new value to be a JSONObject with a "recipeId" key; a missing
            // key raises JSONException, which is swallowed so that no request is queued.
            cProps.setRecipe("recipe",State.instance().getWorld().getRecipes().getRecipe(((JSONObject)newValue).getString("recipeId")));

            // The command id matches PlayerLearnCraftingRecipeCommand, which deduplicates and
            // persists the learned recipe.
            State.instance().getGame().addIncomingRequest("COMPENDIUM.COMMAND.PLAYER.LEARN.RECIPE", cProps);
        } catch (CommandNotSupportedException e) {
            // Ignored
        } catch (IsNotServerInvokedCommand e) {
            // Ignored
        } catch (JSONException e) {
            // Ignored
        }
    }
}
