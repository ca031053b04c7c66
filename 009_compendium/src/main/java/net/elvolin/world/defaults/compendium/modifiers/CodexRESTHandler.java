/*
 * Returns every modifier definition in ascending id order. It first gathers ids into a TreeSet,
 * which sorts them and collapses duplicates, then fetches each definition by id into the
 * "modifiers" array.
 */
package net.elvolin.world.defaults.compendium.modifiers;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import net.elvolin.state.State;
import net.elvolin.state.compendium.rest.BaseCodexRESTHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodexRESTHandler extends BaseCodexRESTHandler {

    public CodexRESTHandler() {
    }

    @Override
    public String getName() {
        return "Modifiers";
    }

    @Override
    public String getDescription() {
        return "Provides a complete accounting of this server's modifiers.";
    }

    @Override
    protected JSONObject handleGet(String uri,HttpServletRequest request) {
        SortedSet<String> definitionIds = new TreeSet<String>();
        JSONObject codex = new JSONObject();
        JSONArray defJArr = new JSONArray();

        // The raw collection is cast so each element can be read as a JSONObject; every element
        // must carry an "id" string, or getString throws.
        for(JSONObject modJ : (Collection<JSONObject>)(Collection)State.instance().getWorld().getModifierDefinitions().listModifierDefinitions()) {
            definitionIds.add(modJ.getString("id"));
        }

        codex.put("modifiers",defJArr);

        for(String id : definitionIds) {
            // Duplicate ids appear once, with whatever definition getModifierDef returns for that
            // id.
            defJArr.put(State.instance().getWorld().getModifierDefinitions().getModifierDef(id));
        }

        return codex;
    }

}
