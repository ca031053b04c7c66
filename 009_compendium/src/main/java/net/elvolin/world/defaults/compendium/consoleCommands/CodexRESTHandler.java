/*
 * Serves the console commands codex as JSON. It gathers the console command names listed by the
 * interpreter and resolves each to its command object. It then writes one entry per command with
 * its name, description and main op code, a gmOnly flag, sorted aliases and parameter
 * descriptions.
 */
package net.elvolin.world.defaults.compendium.consoleCommands;

import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import net.elvolin.command.core.console.ConsoleFiredCommand;
import net.elvolin.command.core.console.ConsoleFiredCommand.ConsoleCommandParameter;
import net.elvolin.command.core.console.gm.GmOnlyConsoleFiredCommand;
import net.elvolin.command.ex.CommandNotSupportedException;
import net.elvolin.state.State;
import net.elvolin.state.compendium.rest.BaseCodexRESTHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodexRESTHandler extends BaseCodexRESTHandler
{
	public String getName()
	{
		return "Console Commands";
	}

	public String getDescription()
	{
		return "Provides a complete accounting of this server's available console commands.";
	}

	protected JSONObject handleGet(String id,HttpServletRequest request)
	{
		List<String> cmds;
		SortedSet<ConsoleFiredCommand> cmdds;
		JSONObject output;
		JSONArray o;

		cmds=State.instance().getInterpreter().listConsoleFiredCommands();
		// The TreeSet orders commands by their natural ordering and keeps only one of any two that
		// compare equal.
		cmdds=new TreeSet<ConsoleFiredCommand>();

		output=new JSONObject();
		o=new JSONArray();
		// The array is attached before it is filled; org.json keeps the same array object, so
		// entries added below still appear in the output.
		output.put("commands",o);

		for(String s:cmds)
		{
			try
			{
				// A name whose lookup throws CommandNotSupportedException is skipped and left out
				// of the listing.
				cmdds.add((ConsoleFiredCommand)State.instance().getInterpreter().getCommand(s));
			}
			catch(CommandNotSupportedException cnse){}
		}

		for(ConsoleFiredCommand cfc:cmdds)
		{
			String[] aliases;
			ConsoleCommandParameter[] ccps;

			JSONObject j;

			aliases=cfc.getConsoleOpCodeAliases();
			ccps=cfc.getConsoleCommandParameters();

			j=new JSONObject();
			o.put(j);
			j.put("name",cfc.getName());
			j.put("description",cfc.getDescription());
			j.put("command",cfc.getConsoleOpCodeAlias());

			// gmOnly is written only when true, so a missing key means the command is not GM-only.
			if(cfc instanceof GmOnlyConsoleFiredCommand)
			{
				j.put("gmOnly",true);
			}

			if(aliases!=null)
			{
				JSONArray t=null;
				// Sorts the returned alias array in place before copying it into JSON.
				Arrays.sort(aliases);

				j.put("aliases",(t=new JSONArray()));

				for(String s:aliases)
				{
					t.put(s);
				}
			}

			if(ccps!=null)
			{
				JSONObject t;
				JSONArray p=new JSONArray();
				j.put("parameters",p);

				for(ConsoleCommandParameter ccp:ccps)
				{
					p.put((t=new JSONObject()));
					t.put("parameterMap",ccp.getParameterMap());
					t.put("description",ccp.getDescription());
				}
			}
		}

		return output;
	}
}
