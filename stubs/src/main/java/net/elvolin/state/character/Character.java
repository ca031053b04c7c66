// Stand-in for the engine's Character: it holds a character's definition, place, orientation, stats and inventory, and records the resource change events it is told of; it is not the engine's code.
package net.elvolin.state.character;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import net.elvolin.math.Point;
import net.elvolin.math.SubTileLocation;
import net.elvolin.state.character.stats.ICharacterResourceChangeDelegate;
import net.elvolin.state.character.stats.ICharacterStats;
import net.elvolin.state.item.ItemInstance;

public class Character implements ICharacterResourceChangeDelegate {
    /** Every resource change event this character was told of as the delegate, in order. */
    public final List<String> events = new ArrayList<String>();

    protected final JSONObject def;
    private final Map<Integer, ItemInstance[]> inventory = new HashMap<Integer, ItemInstance[]>();
    private Point location;
    private SubTileLocation subTileLocation;
    private ICharacterStats characterStats;
    private boolean undead;
    private int orientation;

    /**
     * Reads name, instanceId, x, y, undead, orientation, baseHealth, baseStamina,
     * baseHealthRegenRate, baseStaminaRegenRate and spells (an array of item ids).
     */
    public Character(JSONObject def) {
        this.def = def;
        this.location = new Point(def.optInt("x"), def.optInt("y"));
        this.subTileLocation = new SubTileLocation(0, 0);
        this.undead = def.optBoolean("undead");
        this.orientation = def.optInt("orientation");
    }

    public String getName() {
        return def.optString("name");
    }

    public long getInstanceId() {
        return def.optLong("instanceId");
    }

    public ICharacterStats getCharacterStats() {
        return characterStats;
    }

    public void setCharacterStats(ICharacterStats stats) {
        this.characterStats = stats;
    }

    /** The item in slot slotIndex of inventory block slotType, or null. */
    public ItemInstance getInventoryItem(int slotIndex, int slotType) {
        ItemInstance[] block = getInventoryBlock(slotType);

        return slotIndex >= 0 && slotIndex < block.length ? block[slotIndex] : null;
    }

    public ItemInstance[] getInventoryBlock(int block) {
        ItemInstance[] items = inventory.get(block);

        return items == null ? new ItemInstance[0] : items;
    }

    public void setInventoryBlock(int block, ItemInstance[] items) {
        inventory.put(block, items);
    }

    public boolean isUndead() {
        return undead;
    }

    public void setUndead(boolean undead) {
        this.undead = undead;
    }

    /** Dead once the stats report no health left. */
    public boolean isDead() {
        return characterStats != null && characterStats.getCurrentHealth() <= 0;
    }

    public int getBaseHealth() {
        return def.optInt("baseHealth");
    }

    public int getBaseStamina() {
        return def.optInt("baseStamina");
    }

    public int getBaseHealthRegenRate() {
        return def.optInt("baseHealthRegenRate");
    }

    public int getBaseStaminaRegenRate() {
        return def.optInt("baseStaminaRegenRate");
    }

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point p) {
        this.location = p;
    }

    public SubTileLocation getSubTileLocation() {
        return subTileLocation;
    }

    public void setSubTileLocation(SubTileLocation l) {
        this.subTileLocation = l;
    }

    /** 0 north, 1 east, 2 south, 3 west. */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(byte orientation, boolean b) {
        this.orientation = orientation;
    }

    /**
     * Turns a position 0-8 of the 3x3 grid around this character (row by row from the north-west)
     * into the same position seen from the way it faces: 0-2 in front, 3 and 5 at the sides,
     * 6-8 behind. -1 stays -1.
     */
    public int getOrientationModifierMatrixPosition(int matrixDirection) {
        if (matrixDirection < 0 || matrixDirection > 8) {
            return -1;
        }

        int ax = matrixDirection % 3 - 1;
        int ay = matrixDirection / 3 - 1;
        int rx = ax;
        int ry = ay;

        switch (orientation) {
            case 1: rx = ay; ry = -ax; break;
            case 2: rx = -ax; ry = -ay; break;
            case 3: rx = -ay; ry = ax; break;
            default: break;
        }

        return (ry + 1) * 3 + rx + 1;
    }

    public boolean knowsSpell(String itemId) {
        JSONArray spells = def.optJSONArray("spells");

        for (int i = 0; spells != null && i < spells.length(); i++) {
            if (itemId.equals(spells.optString(i))) {
                return true;
            }
        }

        return false;
    }

    public void handleModifierApplyEvent(String modifier, Character applier) {
        events.add("modifier " + modifier + " " + (applier == null ? null : applier.getName()));
    }

    public void handleAdvancementChangeEvent(int mode, String advancement) {
        events.add("advancement " + mode + " " + advancement);
    }

    public void handleHealthChangeEvent(int type, int mode, Object info, int amount, int excess) {
        events.add("health " + type + " " + mode + " " + amount + " " + excess);
    }

    public void handleStaminaChangeEvent(int type, int mode, Object info, int amount, int excess) {
        events.add("stamina " + type + " " + mode + " " + amount + " " + excess);
    }
}
