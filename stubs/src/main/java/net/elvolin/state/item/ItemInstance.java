// Stand-in for the engine's ItemInstance: it holds an item definition, its stack size and its sibling links; it is not the engine's code.
package net.elvolin.state.item;

import java.util.HashMap;
import java.util.Map;

public class ItemInstance {
    private final Item itemDef;
    private final int stackSize;
    private final Map<Integer, PlaceableItemInstance> siblings = new HashMap<Integer, PlaceableItemInstance>();
    private final Map<Integer, Integer> siblingConduits = new HashMap<Integer, Integer>();

    public ItemInstance(Item itemDef) {
        this(itemDef, 1);
    }

    public ItemInstance(Item itemDef, int stackSize) {
        this.itemDef = itemDef;
        this.stackSize = stackSize;
    }

    public Item getItemDef() {
        return itemDef;
    }

    public int getStackSize() {
        return stackSize;
    }

    public boolean isDurable() {
        return itemDef != null && itemDef.getProps().optBoolean("durable");
    }

    public void setSibling(int index, PlaceableItemInstance sibling, int conduit) {
        siblings.put(index, sibling);
        siblingConduits.put(index, conduit);
    }

    public PlaceableItemInstance getActiveSiblingLocation(int index) {
        return siblings.get(index);
    }

    public int indexOfSibling(int index) {
        Integer conduit = siblingConduits.get(index);
        return conduit == null ? -1 : conduit;
    }
}
