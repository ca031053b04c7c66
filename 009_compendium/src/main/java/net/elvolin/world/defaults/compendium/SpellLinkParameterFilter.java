/*
 * Rewrites SPELL:<id> tokens in console text as links to a spell's compendium entry. Spells are
 * stored as item definitions, so postProcess looks each id up among the items and links only those
 * whose isSpell is true. The constructor makes the SPELL: prefix match regardless of case.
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

public class SpellLinkParameterFilter
extends RegexBasedParameterFilter implements IParameterFilter
{
	public SpellLinkParameterFilter()
	{
		this.setPattern(Pattern.compile(this.getMatch(),Pattern.CASE_INSENSITIVE));
	}

	@Override
	public String getName()
	{
		return "Spell Link";
	}

	@Override
	public String getDescription()
	{
		Compendium compendium;

		compendium=State.instance().getWorld().getCompendium();

		// Uses the "spells" codex key, the same one the generated links pass to
		// game.compendium.show.
		return "Replaces text with a link to the specified spell's entry in the '"+compendium.getCodex("spells").getName()+"' codex of the '"+compendium.getName()+"'.";
	}

	@Override
	public String getMatch()
	{
		/**
		 * SPELL:ID
		 */
		return "(SPELL:)([0-9A-Za-z\\.]+[0-9A-Za-z]+)";
	}

	@Override
	public String getHRMatch()
	{
		return "SPELL:SPELL.ID";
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

		Item spell;

		pattern=this.getPattern();
		matcher=pattern.matcher(command);
		sb=new StringBuffer();

		while(matcher.find())
		{
			// An id that exists but is not a spell, such as "SPELL:iron.sword" naming a plain
			// item, is left as text rather than linked.
			if((spell=State.instance().getWorld().getItemDefinitions().getItemDef(matcher.group(2)))!=null && spell.isSpell())
			{
        		matcher.appendReplacement(sb,"<a onclick=\"game.compendium.show('spells','"+spell.getItemId()+"');\">Spell: "+spell.getName()+"</a>");
			}
		}

		matcher.appendTail(sb);

		return sb.toString();
	}

}
