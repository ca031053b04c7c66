/*
 * Lists item definitions that players can instantiate, sorted by Item's natural ordering. Items
 * that are non-instanced, NPC-only or have the id ACTION.PLAY.HAND are left out. In the same pass,
 * it builds three indexes over the listed items. The first maps each item type to its distinct
 * subtypes. The second and third hold the distinct spell types and spell schools. Each index is
 * kept in first-seen order.
 */
package net.elvolin.world.defaults.compendium.instantiatedPlayerItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        return "Instantiated Player Items";
    }

    @Override
    public String getDescription() {
        return "Provides a complete accounting of this server's items that can be instantiated and that are available to players.";
    }

    @Override
    protected JSONObject handleGet(String uri,HttpServletRequest request) {
        List<Item> items = new ArrayList<Item>(State.instance().getWorld().getItemDefinitions().listItemDefinitions());
        // Java-side mirrors of itemTypesJ, spellTypesJ and spellSchoolsJ; contains checks run on
        // these lists so that each value is put into its JSON array only once.
        Map<String,List<String>> subTypesByType = new HashMap<String,List<String>>();
        List<String> spellTypes                 = new ArrayList<String>(),
                     spellSchools               = new ArrayList<String>();
        JSONObject codex                        = new JSONObject();
        JSONArray itemsJ                        = new JSONArray();
        JSONObject itemTypesJ                   = new JSONObject();
        JSONArray spellTypesJ                   = new JSONArray(),
                  spellSchoolsJ                 = new JSONArray();

        // The JSON containers are attached now and filled by reference during the loop below.
        codex.put("items",itemsJ);
        codex.put("itemTypes",itemTypesJ);
        codex.put("spellTypes",spellTypesJ);
        codex.put("spellSchools",spellSchoolsJ);

        Collections.sort(items);

        for(Item item : items) {
            // Only instantiable items available to players
            if(!item.isNonInstanced() &&
               !item.isNpcOnly() &&
               !"ACTION.PLAY.HAND".equals(item.getItemId())) {
                itemsJ.put(item.toJSONObject());

                // The first listed item of a type creates both the list and the JSON array, so a
                // type with no subtypes still appears with an empty array.
                if(item.getItemType() != null &&
                  !subTypesByType.containsKey(item.getItemType())) {
                    subTypesByType.put(item.getItemType(),new ArrayList<String>());
                    itemTypesJ.put(item.getItemType(),new JSONArray());
                }

                // For example, items sword/long, sword/short and sword/long give itemTypes
                // {"sword":["long","short"]}; a subtype whose item has no type is dropped.
                if(item.getItemType() != null &&
                   item.getItemSubType() != null) {
                    if(!subTypesByType.get(item.getItemType()).contains(item.getItemSubType())) {
                        subTypesByType.get(item.getItemType()).add(item.getItemSubType());

                        itemTypesJ.getJSONArray(item.getItemType()).put(item.getItemSubType());
                    }
                }

                // Spell types and schools are collected only from items that passed the filter
                // above.
                if(item.getItemSpellType() != null) {
                    if(!spellTypes.contains(item.getItemSpellType())) {
                        spellTypes.add(item.getItemSpellType());
                        spellTypesJ.put(item.getItemSpellType());
                    }
                }

                if(item.getItemSpellSchool() != null) {
                    if(!spellSchools.contains(item.getItemSpellSchool())) {
                        spellSchools.add(item.getItemSpellSchool());
                        spellSchoolsJ.put(item.getItemSpellSchool());
                    }
                }
            }
        }

        return codex;
    }

}
