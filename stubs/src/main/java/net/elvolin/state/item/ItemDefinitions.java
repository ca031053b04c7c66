// Stand-in for the engine's ItemDefinitions: it holds the item definitions of a JSON array, keyed by id; it is not the engine's code.
package net.elvolin.state.item;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

public class ItemDefinitions {
    private final Map<String, Item> items = new LinkedHashMap<String, Item>();

    public ItemDefinitions(JSONArray items) {
        for (int i = 0; items != null && i < items.length(); i++) {
            Item item = new Item(items.getJSONObject(i));
            this.items.put(item.getItemId(), item);
        }
    }

    public Item getItemDef(String itemId) {
        return items.get(itemId);
    }

    public Collection<Item> listItemDefinitions() {
        return items.values();
    }

    public static class ItemDefAndStackSize {
        public final Item item;
        public final int stackSize;

        public ItemDefAndStackSize(Item item, int stackSize) {
            this.item = item;
            this.stackSize = stackSize;
        }

        public ItemDefAndStackSize(Item item) {
            this(item, 1);
        }
    }
}
