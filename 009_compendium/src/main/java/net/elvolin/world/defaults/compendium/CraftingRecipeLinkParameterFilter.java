/*
 * Rewrites RECIPE:<id> tokens in console text as links to a crafting recipe's compendium entry.
 * postProcess finds each token with the filter's pattern and looks the id up in the world's
 * recipes. It then inserts an anchor labelled with the name of the recipe's result item.
 */
package net.elvolin.world.defaults.compendium;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elvolin.command.CommandProperties;
import net.elvolin.command.core.console.parameters.IParameterFilter;
import net.elvolin.command.core.console.parameters.RegexBasedParameterFilter;
import net.elvolin.state.State;
import net.elvolin.state.character.Character;
import net.elvolin.state.compendium.Compendium;
import net.elvolin.state.recipe.Recipe;

public class CraftingRecipeLinkParameterFilter
extends RegexBasedParameterFilter implements IParameterFilter
{
	@Override
	public String getName()
	{
		return "Crafting Recipe Link";
	}

	@Override
	public String getDescription()
	{
		Compendium compendium;

		compendium=State.instance().getWorld().getCompendium();

		// The codex key here is the same one postProcess passes to game.compendium.show, so the
		// text names the codex the links open.
		return "Replaces text with a link to the specified crafting recipe's entry in the '"+compendium.getCodex("crafting.recipes").getName()+"' codex of the '"+compendium.getName()+"'.";
	}

	/**
	 * Group 2 is the id: two or more characters ending in a letter or digit, so
	 * "RECIPE:iron.sword." yields "iron.sword" and the last period stays as text.
	 */
	@Override
	public String getMatch()
	{
		/**
		 * RECIPE:ID
		 */
		return "(RECIPE:)([0-9A-Za-z\\.]+[0-9A-Za-z]+)";
	}

	@Override
	public String getHRMatch()
	{
		return "RECIPE:RECIPE.ID";
	}

	@Override
	public boolean hasClientSide()
	{
		return true;
	}

	public String postProcess(String command,Character character,CommandProperties properties)
	{
		Pattern pattern;
		Matcher matcher;
		StringBuffer sb;

		Recipe r;

		pattern=this.getPattern();
		matcher=pattern.matcher(command);
		sb=new StringBuffer();

		while(matcher.find())
		{
			// An id with no recipe gets no appendReplacement, so its token is carried through
			// unchanged by the next append or by appendTail.
			if((r=State.instance().getWorld().getRecipes().getRecipe(matcher.group(2)))!=null)
			{
        		matcher.appendReplacement(sb,"<a onclick=\"game.compendium.show('crafting.recipes','"+r.getRecipeId()+"');\">Recipe: "+State.instance().getWorld().getItemDefinitions().getItemDef(r.getResult().getItemId()).getName()+"</a>");
			}
		}

		matcher.appendTail(sb);

		return sb.toString();
	}
}
