/*
 * Serves the console parameter filters codex as JSON, with one entry per filter the interpreter
 * lists, in name order. Each entry gives the filter's name, description, regex, readable pattern
 * and client-side flag.
 */
package net.elvolin.world.defaults.compendium.consoleParameterFilters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.elvolin.command.core.console.parameters.IParameterFilter;
import net.elvolin.state.State;
import net.elvolin.state.compendium.rest.BaseCodexRESTHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodexRESTHandler extends BaseCodexRESTHandler
{
	public String getName()
	{
		return "Console Parameter Filters";
	}

	public String getDescription()
	{
		return "Provides a complete accounting of this server's available console parameter filters.";
	}

	protected JSONObject handleGet(String id,HttpServletRequest request)
	{
		List<String> f;
		JSONObject output;
		JSONArray filters;
		IParameterFilter p;

		output=new JSONObject();
		filters=new JSONArray();

		output.put("parameterFilters",filters);

		// Sorting a copy leaves the interpreter's own list untouched; String order puts uppercase
		// first, so "Zeta" precedes "alpha".
		f=new ArrayList<String>(State.instance().getInterpreter().listConsoleParameterFilters());

		Collections.sort(f);

		for(String s:f)
		{
			JSONObject pJ;
			filters.put((pJ=new JSONObject()));
			// Each listed name is looked up again to get the filter object whose getters fill the
			// entry.
			p=State.instance().getInterpreter().getConsoleParameterFilter(s);

			pJ.put("name",p.getName());
			pJ.put("description",p.getDescription());
			pJ.put("match",p.getMatch());
			pJ.put("hrMatch",p.getHRMatch());
			pJ.put("hasClientSide",p.hasClientSide());
		}

		return output;
	}

}
