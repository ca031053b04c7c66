// Stand-in for the engine's TransientInstance: an instance held by a TransientInstanceCache; it is not the engine's code.
package net.elvolin.world.instance;

import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONObject;

public class TransientInstance extends Instance {
    public TransientInstance(long instanceId, Terrain terrain, JSONObject properties, PlaceableItemCache placeableItemCache) {
        super(instanceId, terrain, properties, placeableItemCache);
    }
}
