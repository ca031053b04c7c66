/*
 * Rewrites ITEM:<id> tokens in console text as links to an item's entry in the instantiated player
 * items codex. postProcess matches each token and looks the id up in the item definitions. It
 * links only items that are neither non-instanced nor NPC-only, and any other token stays as
 * typed.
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
import net.elvolin.state.item.Item;

public class InstancedPlayerItemLinkParameterFilter
extends RegexBasedParameterFilter implements IParameterFilter
{
	@Override
	public String getName()
	{
		return "Instantiated Player Item Link";
	}

	@Override
	public String getDescription()
	{
		Compendium compendium;

		compendium=State.instance().getWorld().getCompendium();

		return "Replaces text with a link to the specified instantiated player item's entry in the '"+compendium.getCodex("instantiated.player.items").getName()+"' codex of the '"+compendium.getName()+"'.";
	}

	/**
	 * The id must end in a letter or digit and have at least two characters, so "ITEM:a" never
	 * matches and a trailing period is left outside the link.
	 */
	@Override
	public String getMatch()
	{
		/**
		 * ITEM:ID
		 */
		return "(ITEM:)([0-9A-Za-z\\.]+[0-9A-Za-z]+)";
	}

	@Override
	public String getHRMatch()
	{
		return "ITEM:ITEM.ID";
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

		Item i;

		pattern=this.getPattern();
		matcher=pattern.matcher(command);
		sb=new StringBuffer();

		while(matcher.find())
		{
			if((i=State.instance().getWorld().getItemDefinitions().getItemDef(matcher.group(2)))!=null && !i.isNonInstanced() && !i.isNpcOnly())
			{
        		matcher.appendReplacement(sb,"<a onclick=\"game.compendium.show('instantiated.player.items','"+i.getItemId()+"');\">Item: "+i.getName()+"</a>");
			}
		}

		// Appends the text after the last replaced token, or the whole input when no token was
		// linked.
		matcher.appendTail(sb);

		return sb.toString();
	}

}
