// Stand-in for the engine's CommandProperties: a map of named values with typed accessors; it is not the engine's code.
package net.elvolin.command;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import net.elvolin.state.Account;
import net.elvolin.state.character.Character;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.character.modifier.BaseModifier;
import net.elvolin.state.currency.ICurrency;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.state.recipe.Recipe;
import net.elvolin.math.Point;
import net.elvolin.math.SubTileLocation;
import net.elvolin.world.instance.Instance;

public class CommandProperties {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public CommandProperties() {
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Character getCharacter(String key) {
        return (Character)values.get(key);
    }

    public void setCharacter(String key, Character c) {
        values.put(key, c);
    }

    public PlayerCharacter getPlayerCharacter(String key) {
        return (PlayerCharacter)values.get(key);
    }

    public void setPlayerCharacter(String key, PlayerCharacter c) {
        values.put(key, c);
    }

    public int getInt(String key) {
        return ((Number)values.get(key)).intValue();
    }

    public void setInt(String key, int v) {
        values.put(key, v);
    }

    public long getLong(String key) {
        return ((Number)values.get(key)).longValue();
    }

    public void setLong(String key, long v) {
        values.put(key, v);
    }

    public short getShort(String key) {
        return ((Number)values.get(key)).shortValue();
    }

    public String getString(String key) {
        return (String)values.get(key);
    }

    public void setString(String key, String v) {
        values.put(key, v);
    }

    public void setBoolean(String key, boolean v) {
        values.put(key, v);
    }

    public JSONObject getJSONObject(String key) {
        return (JSONObject)values.get(key);
    }

    public void setAccount(String key, Account a) {
        values.put(key, a);
    }

    public void setCurrency(String key, ICurrency c) {
        values.put(key, c);
    }

    public void setPoint(String key, Point p) {
        values.put(key, p);
    }

    public void setSubTileLocation(String key, SubTileLocation l) {
        values.put(key, l);
    }

    public Item getItem(String key) {
        return (Item)values.get(key);
    }

    public void setItem(String key, Item i) {
        values.put(key, i);
    }

    public Recipe getRecipe(String key) {
        return (Recipe)values.get(key);
    }

    public void setRecipe(String key, Recipe r) {
        values.put(key, r);
    }

    public void setModifier(String key, BaseModifier m) {
        values.put(key, m);
    }

    public void setPlaceableItemInstance(String key, PlaceableItemInstance p) {
        values.put(key, p);
    }

    public void setInstance(String key, Instance i) {
        values.put(key, i);
    }
}
