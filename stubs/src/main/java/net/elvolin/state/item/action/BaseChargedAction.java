// Stand-in for the engine's BaseChargedAction: it holds the item, use type and charge of an action; it is not the engine's code.
package net.elvolin.state.item.action;

import net.elvolin.state.item.Item;

public abstract class BaseChargedAction {
    private final Item item;
    private final String itemUseType;
    private final long charge;

    /** The charge is the item's weapon charge for use type "WEAPON", otherwise its tool charge. */
    public BaseChargedAction(Item item, String itemUseType) {
        this.item = item;
        this.itemUseType = itemUseType;
        this.charge = item == null ? 0 : "WEAPON".equals(itemUseType) ? item.getWeaponCharge() : item.getToolCharge();
    }

    public Item getItem() {
        return item;
    }

    public String getItemUseType() {
        return itemUseType;
    }

    public long getCharge() {
        return charge;
    }

    public abstract void actionInterrupted();

    public abstract void actionFullyCharged();
}
