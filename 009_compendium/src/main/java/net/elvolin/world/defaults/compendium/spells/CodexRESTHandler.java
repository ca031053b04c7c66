/*
 * Returns a "spells" array of every item definition that is a spell and not NPC-only, sorted by
 * Item's natural ordering.
 */
package net.elvolin.world.defaults.compendium.spells;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.elvolin.state.State;
import net.elvolin.state.compendium.rest.BaseCodexRESTHandler;
import net.elvolin.state.item.Item;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodexRESTHandler extends BaseCodexRESTHandler {

    public CodexRESTHandler() {
    }

    @Override
    public String getName() {
        return "Spells";
    }

    @Override
    public String getDescription() {
        return "Provides a complete accounting of this server's spells.";
    }

    @Override
    protected JSONObject handleGet(String uri,HttpServletRequest request) {
        List<Item> items  = new ArrayList<Item>(State.instance().getWorld().getItemDefinitions().listItemDefinitions());
        JSONObject codex  = new JSONObject();
        JSONArray itemsJ  = new JSONArray();

        codex.put("spells",itemsJ);

        // The list is a copy, so sorting here leaves the world's definition list unchanged.
        Collections.sort(items);

        for(Item item : items) {
            // Unlike the player-items codex, this filter does not check isNonInstanced, so
            // non-instanced spells are included.
            if(item.isSpell() &&
               !item.isNpcOnly()) {
                itemsJ.put(item.toJSONObject());
            }
        }

        return codex;
    }

}
