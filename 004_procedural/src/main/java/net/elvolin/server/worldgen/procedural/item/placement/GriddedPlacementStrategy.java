/*
 * Places items picked from biome tables onto a regular grid of terrain points, optionally shifting
 * alternate rows or columns. init must run first, reading spacing, offsets, minimum-distance
 * values and a probability from JSON. placeItems covers the whole map: it visits every grid point
 * in random order, skips points near elevation or terrain changes, adds each accepted item to the
 * cache and logs counts per biome. placeItem handles a single point, placing only if that point is
 * free in the cache, lies on the grid and passes a random roll.
 */
package net.elvolin.server.worldgen.procedural.item.placement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elvolin.math.Point;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.state.item.IPlacementStrategy;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.biome.Biome;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GriddedPlacementStrategy implements IPlacementStrategy {
	protected Logger logger=LoggerFactory.getLogger(GriddedPlacementStrategy.class);

	protected int    gridSpacing;
	protected int    verticalOffset;
	protected int    horizontalOffset;
	protected int    elevationMinimumDistance;
	protected int    terrainMinimumDistance;
	protected double dynamicPlacementProbability;

	public GriddedPlacementStrategy() {
		super();
	}

	public void init(JSONObject jsonObject) {
		try {
			// Spacing must be positive: placeItems steps its loops by it and placeItem divides by
			// it.
			gridSpacing=jsonObject.getInt("spacing");

			if(jsonObject.has("verticalOffset") && !jsonObject.isNull("verticalOffset")) {
				verticalOffset=jsonObject.getInt("verticalOffset");
			} else {
				verticalOffset=0;
			}

			if(jsonObject.has("horizontalOffset") && !jsonObject.isNull("horizontalOffset")) {
				horizontalOffset=jsonObject.getInt("horizontalOffset");
			} else {
				horizontalOffset=0;
			}

			if(jsonObject.has("elevationMinimumDistance") && !jsonObject.isNull("elevationMinimumDistance")) {
				// Stored squared, so a configured 3 becomes 9; the defaults 9 and 4 are already in
				// this squared form.
				elevationMinimumDistance=jsonObject.getInt("elevationMinimumDistance")*jsonObject.getInt("elevationMinimumDistance");
			} else {
				elevationMinimumDistance=9;
			}

			if(jsonObject.has("terrainMinimumDistance") && !jsonObject.isNull("terrainMinimumDistance")) {
				terrainMinimumDistance=jsonObject.getInt("terrainMinimumDistance")*jsonObject.getInt("terrainMinimumDistance");
			} else {
				terrainMinimumDistance=4;
			}

			if(jsonObject.has("dynamicPlacementProbability") && !jsonObject.isNull("dynamicPlacementProbability")) {
				dynamicPlacementProbability=jsonObject.getDouble("dynamicPlacementProbability");
			} else {
				// With the default of 0, placeItem never places anything, since nextDouble never
				// returns a value below 0.
				dynamicPlacementProbability=0;
			}
		} catch(Exception e) {
			// eat it
		}
	}
	
	public void placeItems(JSONObject config, Terrain terrain, PlaceableItemCache cache) {
		Map<Byte, Map<String, Integer>> itemsPlaced=new HashMap<Byte, Map<String, Integer>>();

		Map<String, Integer> itemCounts=null;

		Biome biome=null;

		Item  placedItem=null;

		int x=0, y=0;

		int totalPlaced=0;

		List<Point> points=new ArrayList<Point>();

		logger.info("Item placement commencing with a grid spacing of {}, horizontal offset of {}, and a vertical offset of {}", gridSpacing, horizontalOffset, verticalOffset);

		for(x=0; x<terrain.getSize(); x+=gridSpacing) {
			for(y=0; y<terrain.getSize(); y+=gridSpacing) {
				// Offsets alternate by parity: with spacing 10 and horizontalOffset 5, (0,0)
				// becomes (5,0) while (0,10) stays unchanged, giving a staggered layout.
				points.add(
					new Point(
						   x+(y/gridSpacing%2==0?  horizontalOffset:0),
						y+(x/gridSpacing%2==0?verticalOffset:0)
					)
				);
			}
		}

		while(points.size()>0) {
			// Removing a random index visits every grid point exactly once, in an order set by the
			// shared WorldGenerator random, so the layout follows its seed.
			Point p=points.remove(WorldGenerator.getRandom().nextInt(points.size()));
			
			biome=terrain.getBiome(terrain.getBiomeAt(p.getX(), p.getY()));

			if(biome!=null) {
				placedItem=biome.getNextItemForPlacement(false);

				if(placedItem!=null) {
					if(terrain.elevationChangeInRangeOf(p, elevationMinimumDistance)
						||
					   terrain.terrainChangeInRangeOf(p, terrainMinimumDistance)) {
						// The pick is reported back to the biome with the same false flag it was
						// requested with.
						biome.itemPlacementCanceled(false);

						continue;
					}

					// Subtracting the grounding point puts the item's grounding point on the grid
					// point.
					cache.newPlaceableItemReference(placedItem, p.sub(placedItem.getGroundingPoint()));

					if(!itemsPlaced.containsKey(biome.getId())) {
						itemsPlaced.put(biome.getId(), new HashMap<String, Integer>());
					}

					if(!itemsPlaced.get(biome.getId()).containsKey(placedItem.getItemId())) {
						itemsPlaced.get(biome.getId()).put(placedItem.getItemId(), 0);
					}

					// Per-biome, per-item counts exist only for the summary log below.
					itemsPlaced.get(biome.getId()).put(placedItem.getItemId(), itemsPlaced.get(biome.getId()).get(placedItem.getItemId())+1);

					totalPlaced++;
				}
			}
		}

		for(Byte biomeId:itemsPlaced.keySet()) {
			itemCounts=itemsPlaced.get(biomeId);
			
			for(String itemId:itemCounts.keySet()) {
				logger.info("Placed {} of {} in {}.", String.valueOf(itemCounts.get(itemId)), WorldGenerator.getItemDefinitions().getItemDef(itemId).getName(), terrain.getBiome(biomeId).getName());
			}
		}

		logger.info("{} items placed in total.", totalPlaced);
	}
	
	public PlaceableItemInstance placeItem(Terrain terrain, PlaceableItemCache cache, Point p) {
		PlaceableItemInstance placeableItemInstance=null;

		if(cache.getPlaceableItemReference(p)==null) {
			int x=0, y=0;

			// Snaps p to its grid cell: with spacing 10 and horizontalOffset 5, an x of 25 maps to
			// 20+5=25 and matches, while 27 also maps to 25 and fails the equality test.
			if(this.horizontalOffset==0 || p.getX()%this.gridSpacing==0) {
				x=(p.getX()/this.gridSpacing)*this.gridSpacing;
			} else {
				x=(p.getX()/this.gridSpacing)*this.gridSpacing+this.horizontalOffset;
			}

			if(this.verticalOffset==0 || p.getY()%this.gridSpacing==0) {
				y=(p.getY()/this.gridSpacing)*this.gridSpacing;
			} else {
				y=(p.getY()/this.gridSpacing)*this.gridSpacing+this.verticalOffset;
			}

			if(p.equals(x, y)) {
				Biome biome=terrain.getBiome(terrain.getBiomeAt(p.getX(), p.getY()));

				if(biome!=null) {
					Item placedItem=biome.getNextItemForPlacement(true);

					if(placedItem!=null) {
						// In every other case the result stays null: occupied point, off-grid
						// point, no biome, no item, or a failed roll.
						if(WorldGenerator.getRandom().nextDouble()<this.dynamicPlacementProbability) {
							placeableItemInstance=cache.newPlaceableItemReference(placedItem, p.sub(placedItem.getGroundingPoint()));
						} else {
							biome.itemPlacementCanceled(true);
						}
					}
				}
			}
		}

		return placeableItemInstance;
	}
}
