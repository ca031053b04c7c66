// Stand-in for the engine's IPlacementStrategy: the item placement contract; it is not the engine's code.
package net.elvolin.state.item;

import net.elvolin.math.Point;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONObject;

public interface IPlacementStrategy {
    void init(JSONObject json);

    void placeItems(JSONObject worldConfigJSON, Terrain terrain, PlaceableItemCache cache);

    PlaceableItemInstance placeItem(Terrain terrain, PlaceableItemCache cache, Point p);
}
