// Stand-in for the engine's BaseChargedAction: it holds the item and use type of an action; its charge is the item's tool charge for "TOOL", else its weapon charge; it is not the engine's code.
package net.elvolin.state.item.action;

import net.elvolin.state.item.Item;

public abstract class BaseChargedAction {
    private final Item item;
    private final String itemUseType;

    public BaseChargedAction(Item item, String itemUseType) {
        this.item = item;
        this.itemUseType = itemUseType;
    }

    public Item getItem() {
        return item;
    }

    public String getItemUseType() {
        return itemUseType;
    }

    public long getCharge() {
        return "TOOL".equals(itemUseType) ? item.getToolCharge() : item.getWeaponCharge();
    }

    public abstract void actionInterrupted();

    public abstract void actionFullyCharged();
}
