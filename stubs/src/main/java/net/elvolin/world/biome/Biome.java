// Stand-in for the engine's Biome: it holds one JSON biome definition and hands out its items in turn; it is not the engine's code.
package net.elvolin.world.biome;

import java.util.Random;

import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONObject;

public class Biome {
    private final JSONObject json;
    private int nextItem;
    private int nextDynamicItem;

    public Biome(JSONObject json) {
        this.json = json;
    }

    public byte getId() {
        return (byte) json.getInt("id");
    }

    public String getName() {
        return json.optString("name", null);
    }

    public int getHardinessZone() {
        return json.optInt("hardinessZone");
    }

    /** Hands out the ids of "items" (or "dynamicItems") in turn; none gives null. */
    public Item getNextItemForPlacement(boolean dynamic) {
        JSONArray items = json.optJSONArray(dynamic ? "dynamicItems" : "items");

        if (items == null || items.length() == 0) {
            return null;
        }

        int i = dynamic ? nextDynamicItem++ : nextItem++;

        return WorldGenerator.getItemDefinitions().getItemDef(items.getString(i % items.length()));
    }

    /** The canceled pick is offered again next time. */
    public void itemPlacementCanceled(boolean dynamic) {
        if (dynamic) {
            nextDynamicItem--;
        } else {
            nextItem--;
        }
    }

    public void init(Terrain terrain, PlaceableItemCache cache) {
        nextItem = 0;
        nextDynamicItem = 0;
    }

    public boolean allowsElevationSteps() {
        return json.optBoolean("elevationSteps");
    }

    public byte getFixedElevation() {
        return (byte) json.optInt("fixedElevation", -1);
    }

    public short getLayerComposite() {
        return (short) json.optInt("layerComposite");
    }

    public boolean isPostProcessed() {
        return json.optBoolean("postProcessed");
    }

    public void postProcess(Random r, int worldSize, float[] elevation, byte[] biomeIds, byte[] e, short[] layers) {
    }
}
