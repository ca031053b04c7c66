/*
 * Picks a spawn tile by choosing a random biome id from the configured "biomes" array, then a
 * random spawnable tile index of that biome, and stores the tile as "spawn" in the descriptor.
 * When the descriptor has a non-null "returnPortal", the item with reference 0 is moved so that
 * its arrival tile falls on the spawn point. init must have filled biomes before setSpawnPoint
 * runs.
 */
package net.elvolin.server.worldgen.procedural.instance.spawner.spawn;

import java.util.Random;

import net.elvolin.math.Point;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.util.FastMath;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONObject;

public class RandomSpawnPointGenerator implements ISpawnPointGenerator {
	private JSONArray biomes;
	
	@Override
	public void setSpawnPoint(JSONObject instanceDescriptorJSON,
			Random random, Terrain t, PlaceableItemCache pic) {
		// Biome ids are narrowed to byte. An empty biomes array, or a biome with no spawnable
		// tiles, makes nextInt receive 0 and throw.
		int[] spawnableIndices = t.getSpawnableIndicesForBiome((byte)biomes.getInt(random.nextInt(biomes.length())));
		
		Point p = FastMath.indexToPoint(spawnableIndices[random.nextInt(spawnableIndices.length)], t.getSize());
		
		if(instanceDescriptorJSON.has("returnPortal") && !instanceDescriptorJSON.isNull("returnPortal")) {
			PlaceableItemInstance portal = pic.getPlaceableItemReference(0l);
			
			Point arrivalTile = new Point(portal.getCurrentStateDefinition().
						getJSONObject("instanceTrigger").
							getJSONObject("arrivalTile"));
			
			if(instanceDescriptorJSON.has("returnPortalToWall") &&
				instanceDescriptorJSON.getBoolean("returnPortalToWall")) {
				
				// The spawn steps one row at a time towards lower y, wrapping at the terrain edge,
				// until its elevation differs from the tile three rows above it. For example, if
				// y=10 and y=7 share an elevation, it moves to y=9 and tests y=6.
				while(
					t.getElevationAt(p.getX(),  p.getY()) ==
					 t.getElevationAt(p.getX(), p.getY() - 3)
				) {
					p.setY(FastMath.wrap(p.getY() - 1, t.getSize()));
				}
			}
			
			// The portal is offset by its arrival tile. For example, spawn (40,50) minus arrival
			// tile (2,3) puts the portal at (38,47).
			portal.setLocation(new Point(p).sub(arrivalTile));
		}
		
		instanceDescriptorJSON.put("spawn", p.toJSONObject());
	}

	@Override
	public void init(JSONObject args) {
		try {
			biomes = args.getJSONArray("biomes");
		} catch (Exception e) {}
	}
}
