// Stand-in for the engine's IPoliticalMapGenerator: the political map contract; it is not the engine's code.
package net.elvolin.world.politics.map.generator;

import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.settlement.Settlements;
import net.elvolin.world.politics.Politics;
import net.elvolin.world.terrain.Terrain;

public interface IPoliticalMapGenerator {
    void generate(Settlements settlements, int size);

    void makeProvincialRoads(Politics politics, PlaceableItemCache cache, Terrain terrain);

    void makeInterTownRoads(Politics politics, PlaceableItemCache cache, Terrain terrain);
}
