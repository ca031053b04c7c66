// Stand-in for the engine's Item: it holds one JSON item definition and reads its fields; it is not the engine's code.
package net.elvolin.state.item;

import net.elvolin.math.Point;

import org.json.JSONObject;

public class Item implements Comparable<Item> {
    private final JSONObject json;
    private final JSONObject props;

    public Item(JSONObject json) {
        this.json = json;
        this.props = json.has("props") ? json.getJSONObject("props") : new JSONObject();
    }

    public String getItemId() {
        return json.optString("id", null);
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getItemType() {
        return json.optString("type", null);
    }

    public String getItemSubType() {
        return json.optString("subType", null);
    }

    public String getItemSpellType() {
        return json.optString("spellType", null);
    }

    public String getItemSpellSchool() {
        return json.optString("spellSchool", null);
    }

    public JSONObject getProps() {
        return props;
    }

    public JSONObject getToolDef() {
        return json.optJSONObject("tool");
    }

    public JSONObject getWeaponDef() {
        return json.optJSONObject("weapon");
    }

    public int getToolStamina() {
        return getToolDef() == null ? 0 : getToolDef().optInt("stamina");
    }

    public int getWeaponStamina() {
        return getWeaponDef() == null ? 0 : getWeaponDef().optInt("stamina");
    }

    public long getWeaponCharge() {
        return getWeaponDef() == null ? 0 : getWeaponDef().optLong("charge");
    }

    public long getToolCharge() {
        return getToolDef() == null ? 0 : getToolDef().optLong("charge");
    }

    public long getWeaponRecharge() {
        return getWeaponDef() == null ? 0 : getWeaponDef().optLong("recharge");
    }

    public long getToolRecharge() {
        return getToolDef() == null ? 0 : getToolDef().optLong("recharge");
    }

    public int getWeaponRange() {
        return getWeaponDef() == null ? 0 : getWeaponDef().optInt("range");
    }

    public boolean ignoreWeaponMatrices() {
        return getWeaponDef() != null && getWeaponDef().optBoolean("ignoreMatrices");
    }

    public boolean isSpell() {
        return json.optBoolean("spell");
    }

    public boolean isNonInstanced() {
        return json.optBoolean("nonInstanced");
    }

    public boolean isNpcOnly() {
        return json.optBoolean("npcOnly");
    }

    public boolean isSeasonal() {
        return json.optBoolean("seasonal");
    }

    public Point getGroundingPoint() {
        return json.has("groundingPoint") ? new Point(json.getJSONObject("groundingPoint")) : new Point(0, 0);
    }

    public JSONObject toJSONObject() {
        return json;
    }

    @Override
    public int compareTo(Item o) {
        return String.valueOf(getItemId()).compareTo(String.valueOf(o.getItemId()));
    }
}
