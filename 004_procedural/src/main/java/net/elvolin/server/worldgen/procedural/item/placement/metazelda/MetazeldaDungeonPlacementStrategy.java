/*
 * Implements the item placement strategy with empty bodies: init and placeItems do nothing, and
 * placeItem returns null for any terrain, cache and point. No item is placed and no state is kept
 * between calls.
 */
package net.elvolin.server.worldgen.procedural.item.placement.metazelda;

import net.elvolin.math.Point;
import net.elvolin.state.item.IPlacementStrategy;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONObject;

public class MetazeldaDungeonPlacementStrategy implements IPlacementStrategy {
	public MetazeldaDungeonPlacementStrategy() {
	}

	@Override
	public void init(JSONObject json) {
	}

	@Override
	public void placeItems(JSONObject worldConfigJSON, Terrain terrain, PlaceableItemCache cache) {
	}

	@Override
	public PlaceableItemInstance placeItem(Terrain terrain,PlaceableItemCache cache,Point p) {
		return null;
	}
}
