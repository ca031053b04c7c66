/*
 * Server-invoked command that records a recipe id in a character's learned-recipe JSON property
 * and notifies the client. It returns early when the id is already present, so a repeat craft
 * sends nothing. Otherwise it appends the id, saves the array back, and sends a response that
 * wraps an inner payload of two UTF strings: recipe id, then the recipe's result item id.
 */
package net.elvolin.world.defaults.compendium.craftingRecipes.command;

import net.elvolin.command.Command;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.IServerInvokedCommand;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.recipe.Recipe;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayerLearnCraftingRecipeCommand extends Command implements IServerInvokedCommand {

    /**
     * Inner payload built by the last handle call that reached the send step; getCommandLength
     * reports its byte length.
     */
    protected Response iRes;

    @Override
    public String getCommandId() {
        return "COMPENDIUM.COMMAND.PLAYER.LEARN.RECIPE";
    }

    @Override
    public String getName() {
        return "Player Learn Recipe";
    }

    @Override
    public String getDescription() {
        return "Handles a player learning a crafting recipe.";
    }

    @Override
    public boolean hasClientSide() {
        return true;
    }

    @Override
    public int getCommandLength() {
        return iRes.length();
    }

    @Override
    public void handle(CommandProperties cProps) {
        PlayerCharacter character = cProps.getPlayerCharacter("character");
        Recipe recipe = cProps.getRecipe("recipe");

        try {
            JSONArray recipes = null;

            // A character with no stored list starts from an empty array, so the first learned
            // recipe creates the property.
            if((recipes = (JSONArray)character.getProp("net.elvolin.world.defaults.compendium.craftingRecipes.Codex.learnedRecipes")) == null) {
                recipes = new JSONArray();
            }

            // Already learned
            for(int i = 0; i < recipes.length(); i++) {
                // For example, with learned ids ["A","B"] and recipe "B", the loop returns at
                // index 1 with no write and no message.
                if(recipe.getRecipeId().equals(recipes.getString(i))) {
                    return;
                }
            }

            recipes.put(recipe.getRecipeId());

            // The whole array is written back, including on the first learn when it was freshly
            // created.
            character.setProp(new String[] {"net.elvolin.world.defaults.compendium.craftingRecipes.Codex","learnedRecipes"},recipes);

            iRes = this.initializeInternalResponse();
            // Field order is part of the client message format: recipe id first, then result item
            // id, each written with writeUTF.
            iRes.out.writeUTF(recipe.getRecipeId());
            iRes.out.writeUTF(recipe.getResult().getItemId());

            Response res = this.initializeResponse();
                      
            // The inner payload bytes are copied into the outer response that is actually sent.
            res.out.write(iRes.bytes());

            character.getAccount().getConnection().sendMessage(res.bytes(),0,res.bytes().length);
        } catch (JSONException e) {
            // Ignored
        }
    }

    @Override
    public void handle(CommandRequest cReq) {

    }
}
