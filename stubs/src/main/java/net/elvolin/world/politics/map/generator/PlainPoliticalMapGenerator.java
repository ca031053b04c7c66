// Stand-in for an engine political map generator, for data that names one: it holds the settlements and map size it is given and lays no roads; it is not the engine's code.
package net.elvolin.world.politics.map.generator;

import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.settlement.Settlements;
import net.elvolin.world.politics.Politics;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONObject;

public class PlainPoliticalMapGenerator implements IPoliticalMapGenerator {
    private Settlements settlements;
    private int size;

    public PlainPoliticalMapGenerator(JSONObject args) {
    }

    public void generate(Settlements settlements, int size) {
        this.settlements = settlements;
        this.size = size;
    }

    public void makeProvincialRoads(Politics politics, PlaceableItemCache cache, Terrain terrain) {
    }

    public void makeInterTownRoads(Politics politics, PlaceableItemCache cache, Terrain terrain) {
    }
}
