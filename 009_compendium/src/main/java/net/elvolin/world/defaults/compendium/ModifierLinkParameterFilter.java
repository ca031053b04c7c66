/*
 * Rewrites MODIFIER:<id> tokens in console text as links to a modifier's compendium entry. The
 * constructor compiles the pattern case-insensitively, so "modifier:x.y" also matches. postProcess
 * looks each id up as a JSON modifier definition and builds the link from that definition's own id
 * and name fields rather than from the typed text.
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

import org.json.JSONObject;

public class ModifierLinkParameterFilter
extends RegexBasedParameterFilter implements IParameterFilter
{
	public ModifierLinkParameterFilter()
	{
		this.setPattern(Pattern.compile(this.getMatch(),Pattern.CASE_INSENSITIVE));
	}

	@Override
	public String getName()
	{
		return "Modifier Link";
	}

	@Override
	public String getDescription()
	{
		Compendium compendium;

		compendium=State.instance().getWorld().getCompendium();

		return "Replaces text with a link to the specified modifiers's entry in the '"+compendium.getCodex("modifiers").getName()+"' codex of the '"+compendium.getName()+"'.";
	}

	@Override
	public String getMatch()
	{
		/**
		 * MODIFIER:ID
		 */
		return "(MODIFIER:)([0-9A-Za-z\\.]+[0-9A-Za-z]+)";
	}

	@Override
	public String getHRMatch()
	{
		return "MODIFIER:MODIFIER.ID";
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

		JSONObject modifier;

		pattern=this.getPattern();
		matcher=pattern.matcher(command);
		sb=new StringBuffer();

		while(matcher.find())
		{
			// Both keys are checked first because getString throws on a definition missing either
			// one.
			if((modifier=State.instance().getWorld().getModifierDefinitions().getModifierDef(matcher.group(2)))!=null && modifier.has("id") && modifier.has("name"))
			{
				try
				{
	        		// If building the link throws, appendReplacement is never reached, so this
	        		// token stays in the output as typed and the scan goes on to the next match.
	        		matcher.appendReplacement(sb,"<a onclick=\"game.compendium.show('modifiers','"+modifier.getString("id")+"');\">Modifier: "+modifier.getString("name")+"</a>");
				}
				catch(Exception e){}
			}
		}

		matcher.appendTail(sb);

		return sb.toString();
	}
}
