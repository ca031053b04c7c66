/*
 * Builds tile-based dungeon instances. The constructor turns each room definition file into a
 * TileBasedRoomSpawner. For a new instance, spawnInstance creates zeroed terrain layers and
 * generates a room graph with the metazelda DungeonGenerator on a square grid of
 * dimension/roomSize cells. placeRooms then picks a spawner per graph room and adds door items for
 * its edges. The terrain, item cache and descriptor are then written out as in other spawners. The
 * selection sets and the random generator are fields shared across calls: random is reseeded per
 * spawn and the sets are cleared at the start of placeRooms, so room picks follow the seed and the
 * order of roomSpawners.
 */
package net.elvolin.server.worldgen.procedural.instance.tile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import net.bytten.metazelda.Edge;
import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.Symbol;
import net.bytten.metazelda.generators.DungeonGenerator;
import net.bytten.metazelda.util.Coords;
import net.bytten.metazelda.util.Direction;
import net.elvolin.math.Point;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.server.worldgen.ex.WorldIdNotSetException;
import net.elvolin.server.worldgen.procedural.instance.tile.puzzle.link.Door;
import net.elvolin.server.worldgen.procedural.instance.tile.room.TileBasedRoomSpawner;
import net.elvolin.server.worldgen.procedural.noise.metazelda.constraints.PlanarConstraints;
import net.elvolin.server.worldgen.procedural.room.EdgeId;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.util.FastMath;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.TransientInstance;
import net.elvolin.world.instance.TransientInstanceCache;
import net.elvolin.world.instance.spawner.DefaultInstanceSpawner;
import net.elvolin.world.instance.spawner.ex.InstanceSpawnException;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TileBasedDungeonSpawner extends DefaultInstanceSpawner {
	private static final Logger logger = LoggerFactory.getLogger(TileBasedDungeonSpawner.class);
	/**
	 * One TileBasedRoomSpawner for each room definition file that could be opened.
	 */
	private List roomSpawners;
	/**
	 * Ids of rooms picked since the last reset; pickNormalRoom will not pick them again until the
	 * set is cleared.
	 */
	private Set usedRoomIds;
	private Set externalPuzzleIds;
	/**
	 * Filled by each external puzzle pick and cleared once it holds as many ids as
	 * externalPuzzleIds.
	 */
	private Set recentExternalPuzzleIds;
	/**
	 * Counted with usedRoomIds to decide when every non-starter spawner has been used.
	 */
	private Set starterTileIds;
	/**
	 * EdgeIds that already have a door in the current dungeon.
	 */
	private List processedEdges;
	private Random random;
	
	/**
	 * Room definition files that cannot be opened are skipped, so roomSpawners may hold fewer
	 * entries than the files listed.
	 */
	public TileBasedDungeonSpawner() {
		File[] roomDefinitionFiles = TileBasedDungeonHelper.getRoomDefs();
		
		roomSpawners = new ArrayList();
		usedRoomIds = new TreeSet();
		recentExternalPuzzleIds = new TreeSet();
		externalPuzzleIds = new TreeSet();
		starterTileIds = new TreeSet();
		
		processedEdges = new ArrayList();
		
		for(File roomDefinitionFile:roomDefinitionFiles) {
			try {
				JSONObject roomDef = FileUtils.getJSONObject(new FileInputStream(roomDefinitionFile));
				
				TileBasedRoomSpawner roomSpawner =
						new TileBasedRoomSpawner(
							roomDefinitionFile.getName(),
							roomDef
						);

				roomSpawners.add(roomSpawner);
				
			} catch (FileNotFoundException e) {
				//Do nothing
			}
		}
	}
	
	@Override
	public TransientInstance spawnInstance(TransientInstanceCache instanceCache, long instanceId, String instanceAlias) {
		if(instanceExists(instanceId)) {
			try {
				return instanceCache.getInstance(instanceId);
			} catch (WorldIdNotSetException e) {
				throw new InstanceSpawnException(e);
			}
		} else if(initInstance(instanceCache, instanceId, instanceAlias)){
			try {
				//Load instance descriptor
				JSONObject instanceDescriptorJSON = getInstanceDefinition(instanceId);
				
				// Without a "seed" key, null is passed to seedToLong.
				long seed =
					FastMath.seedToLong(instanceDescriptorJSON.has("seed") ?
						instanceDescriptorJSON.get("seed") :
						null
					);
				
				int roomSize = instanceDescriptorJSON.getInt("roomSize");
				int dimension = instanceDescriptorJSON.getInt("dimension");
				// Number of rooms per grid side. For example, dimension 256 with roomSize 32 gives
				// an 8 by 8 grid.
				int roomDimension = (dimension / roomSize);
				
				//Set up terrain
				WorldGenerator.setNoState(true);
				
				// Reseeding here makes pickStartRoom, pickNormalRoom and pickExternalPuzzleRoom
				// repeat for the same seed.
				this.random = new Random(seed);
				
				// Empty terrain layers, filled in later by the room spawners
				byte[] firstByteLayer = new byte[dimension * dimension];
				byte[] secondByteLayer = new byte[dimension * dimension];
				short[] shortLayer = new short[dimension * dimension];
				
				Arrays.fill(firstByteLayer, (byte) 0);
				Arrays.fill(secondByteLayer, (byte) 0);
				Arrays.fill(shortLayer, (short) 0);
				
				// The preset applies only while the Terrain is constructed and is cleared again
				// right after.
				WorldGenerator.setIndependentPreset(instanceDescriptorJSON.getString("terrain"));
				
				Terrain t = new Terrain(
					instanceId,
					shortLayer,
					secondByteLayer,
					firstByteLayer,
					WorldGenerator.getTileset(),
					instanceDescriptorJSON,
					seed
				);
				
				WorldGenerator.setIndependentPreset(null);
				
				IDungeon dungeon = null;
				
				PlaceableItemCache pic = new PlaceableItemCache(t);
				
				dungeon =
					generateDungeon(
						instanceDescriptorJSON,
						roomDimension,
						seed
					);
				
				placeRooms(
					instanceDescriptorJSON,
					t,
					pic,
					this.random,
					dungeon
				);
				
				t.saveTerrainData(new File(FileUtils.getActualPath(this.getInstancePath(instanceId, "terrain.dat"))));
				
				FileUtils.writeJSON(
					this.getInstancePath(instanceId, "placeableItemCache.json"),
					pic.toJSONObject(),
					true
				);
				
				FileUtils.writeJSON(
					this.getInstancePath(instanceId, "instance.json"),
					instanceDescriptorJSON,
					true
				);
				
				WorldGenerator.setNoState(false);
				WorldGenerator.setTerrain(null);
				
				return instanceCache.getInstance(instanceId);
			} catch (Exception e) {
				throw new InstanceSpawnException(e);
			} finally {
				WorldGenerator.setNoState(false);
				
				WorldGenerator.setTerrain(null);
			}
		}
		
		 throw new InstanceSpawnException();
	}
	
	/**
	 * Room count ranges from half the grid cells up to one less than all of them. For example, an
	 * 8 by 8 grid gives 64 cells, rooms = 32 + nextInt(32), so 32 to 63. With 40 rooms,
	 * lockedRooms = 40/7 = 5. The grid needs at least 2 cells per side; otherwise rooms is 0 and
	 * nextInt(0) throws.
	 */
	private IDungeon generateDungeon(JSONObject instanceDescriptorJSON, int roomDimension, long seed) throws JSONException {
		JSONObject generatorArgs = new JSONObject();
		
		int numRooms = roomDimension * roomDimension;
		// This Random is separate from the field but starts from the same seed.
		Random r = new Random(seed);
		
		int rooms = numRooms / 2;
		rooms += r.nextInt(rooms);
		int lockedRooms = rooms / 7;
		
		PlanarConstraints constraints =
				new PlanarConstraints(
					roomDimension,
					roomDimension,
					rooms,
					(lockedRooms),
					0
				);
		
		DungeonGenerator dungeonGenerator =
				new DungeonGenerator(
					seed,
					constraints
				);
		
		dungeonGenerator.setGenerateGoal(true);
		dungeonGenerator.setBossRoomLocked(true);
		
		dungeonGenerator.generate();
		
		IDungeon dungeon = dungeonGenerator.getDungeon();
		
		// The generation parameters are stored in the descriptor, so the written instance.json
		// records how the room graph was built.
		generatorArgs.put("seed", seed);
		generatorArgs.put("generateGoal", true);
		generatorArgs.put("bossRoomLocked", true);
		generatorArgs.put("constraints", constraints.toJSONObject());
		instanceDescriptorJSON.put("generatorArgs", generatorArgs);
		
		logger.info(
			new StringBuilder("Tiled Dungeon generated with a room count of ").
				append(dungeon.roomCount()).
				append(" and ").
				append(lockedRooms).
				append(" locked room(s).").
				toString()
		);
		
		return dungeon;
	}
	
	/**
	 * Builds every graph room from a chosen spawner, then adds a door item for each of its edges
	 * that is not yet in processedEdges.
	 */
	private void placeRooms(
		JSONObject instanceDescriptorJSON,
		Terrain t,
		PlaceableItemCache pic,
		Random r,
		IDungeon dungeon
	) {
		// Selection state and the processed edges are reset per dungeon before the starter and
		// external-puzzle ids are gathered.
		this.usedRoomIds.clear();
		this.processedEdges.clear();
		this.externalPuzzleIds.clear();
		this.starterTileIds.clear();
		
		for(Object o:roomSpawners) {
			TileBasedRoomSpawner s = (TileBasedRoomSpawner)o;
			
			if(s.isStarterTile()) this.starterTileIds.add(s.getId());
			if(s.isExternalPuzzle()) this.externalPuzzleIds.add(s.getId());
		}
		
		for(Room roomMeta:dungeon.getRooms()) {
			Point roomSpawn = null;
			
			// Start rooms use a starter spawner. A room whose item symbol also appears on some
			// edge gets an external puzzle spawner linked to that edge's door. All other rooms use
			// a normal spawner.
			if(roomMeta.isStart()) {
				roomSpawn =
					pickStartRoom().
						createRoom(
							instanceDescriptorJSON,
							t,
							pic,
							r,
							roomMeta,
							dungeon,
							true
						);
			} else if(
				(roomMeta.getItem() != null) &&
				containsSymbol(roomMeta.getItem(), dungeon)
			) {
				TileBasedRoomSpawner externalPuzzleRoom = pickExternalPuzzleRoom();
				
				try {
					// The link is put into the spawner's shared metadata just for this createRoom
					// call and removed afterwards. findDoor finds a door here because
					// containsSymbol has just matched the same symbol.
					externalPuzzleRoom.
						getDungeonMetadata().
							put(
								"externalPuzzleLink",
								findDoor(roomMeta.getItem(), dungeon).
									toExternalPuzzleLink()
							);
				} catch (JSONException e) {
					
				}
				
				roomSpawn =
					externalPuzzleRoom.
						createRoom(
							instanceDescriptorJSON,
							t,
							pic,
							r,
							roomMeta,
							dungeon,
							false);
				
				externalPuzzleRoom.getDungeonMetadata().remove("externalPuzzleLink");
			} else {
				roomSpawn =
					pickNormalRoom().
						createRoom(
							instanceDescriptorJSON,
							t,
							pic,
							r,
							roomMeta,
							dungeon,
							false
						);
			}
			
			JSONArray defs = new JSONArray();
			EdgeId edgeId = null;
			
			// processedEdges holds this dungeon's edges, so an EdgeId that is already present gets
			// no second door.
			for(Edge e:roomMeta.getEdges()) {
				edgeId = new EdgeId(roomMeta.id, e.getTargetRoomId());
				
				if(!processedEdges.contains(edgeId)) {
					processedEdges.add(edgeId);
					
					// The door direction runs from this room's first coordinate to the target
					// room's first coordinate.
					JSONObject doorItem =
						createDoorItem(
							t,
							roomMeta,
							roomMeta.getCoords().iterator().next().
								getDirectionTo(dungeon.get(e.getTargetRoomId()).getCoords().iterator().next()),
							e,
							roomSpawn
						);
					
					if(doorItem != null) defs.put(doorItem);
				}
			}
			
			try {
				// This room's doors are added to the item cache in one batch after its edges are
				// processed.
				pic.processPlaceables(defs);
			} catch (JSONException ex) {
				
			}
		}
	}
	
	/**
	 * Returns true when any edge of any room carries a symbol equal to the given one; a null
	 * symbol gives false.
	 */
	private static boolean containsSymbol(Symbol symbol, IDungeon dungeon) {
		if(symbol != null) {
			Iterator roomItr = dungeon.getRooms().iterator();
			
			while(roomItr.hasNext()) {
				Room roomMeta  = (Room)roomItr.next();
				
				for(Edge e:roomMeta.getEdges()) {
					if(symbol.equals(e.getSymbol())) return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Uses the same scan as containsSymbol. It returns a Door for the first matching edge, built
	 * from that edge's room and its direction to the target, or null when no edge matches.
	 */
	private static Door findDoor(Symbol symbol, IDungeon dungeon) {
		if(symbol != null) {
			Iterator roomItr = dungeon.getRooms().iterator();
			
			while(roomItr.hasNext()) {
				Room roomMeta  = (Room)roomItr.next();
				
				for(Edge e:roomMeta.getEdges()) {
					if(symbol.equals(e.getSymbol())) return new Door(roomMeta, roomMeta.getCoords().iterator().next().
								getDirectionTo(dungeon.get(e.getTargetRoomId()).getCoords().iterator().next()));
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Places a gate item relative to the room's spawn point. North/south gates sit at x 13 and y
	 * -2 (N) or 30 (S); east/west gates sit at y 13 and x -3 (W) or 29 (E). An edge with a symbol
	 * gets the ".LOCKED" gate definition. For example, roomSpawn (64,32) heading N gives (77,30),
	 * wrapped to the terrain size. Any other direction returns null.
	 */
	private static JSONObject createDoorItem(
		Terrain t,
		Room r,
		Direction d,
		Edge e,
		Point roomSpawn
	) {
		
		JSONObject doorItem = null;
		String doorDef = null;
		
		Direction opposite = Direction.oppositeDirection(d);
		
		Point loc = new Point();
		
		if(d.equals(Direction.N) || d.equals(Direction.S)) {
			doorDef =
				new StringBuilder("DUNGEON.GATE.NORTH.SOUTH").
					append(
						e.hasSymbol() ?
							".LOCKED" :
							""
					).
					toString();
			
			loc.set(13, (d.equals(Direction.N)) ? -2 : 30);
		} else if(d.equals(Direction.E) || d.equals(Direction.W)) {
			doorDef =
				new StringBuilder("DUNGEON.GATE.EAST.WEST").
					append(
						e.hasSymbol() ?
							".LOCKED" :
							""
					).
					toString();
			
			loc.set((d.equals(Direction.W)) ? -3 : 29, 13);
		}
		
		if(doorDef != null) {
			doorItem = new JSONObject();
			
			loc = FastMath.wrap(loc.add(roomSpawn), t.getSize());
			
			try {
				doorItem.put("itemDef", doorDef);
				doorItem.put("location", loc.toJSONObject());
				doorItem.put("currentState", "closed");
				doorItem.put("placer", "");
				doorItem.put("userDefinedData", new JSONObject());
				doorItem.getJSONObject("userDefinedData").put("net.elvolin.server.worldgen.procedural.room.door", true);
				doorItem.getJSONObject("userDefinedData").put("net.elvolin.server.worldgen.procedural.room.id", r.id);
				doorItem.getJSONObject("userDefinedData").put("net.elvolin.server.worldgen.procedural.target.room.id", e.getTargetRoomId());
				doorItem.getJSONObject("userDefinedData").put("net.elvolin.server.worldgen.procedural.direction", d.code);
				doorItem.getJSONObject("userDefinedData").put("net.elvolin.server.worldgen.procedural.target.direction", opposite.code);
			} catch (JSONException ex) {
				
			}
		}
		
		return doorItem;
	}
	
	/**
	 * A random starter spawner. With no starter spawner, nextInt(0) throws.
	 */
	private TileBasedRoomSpawner pickStartRoom() {
		List starters = new ArrayList();
		
		TileBasedRoomSpawner roomSpawner = null;
		
		for(Object o:roomSpawners) {
			roomSpawner = (TileBasedRoomSpawner)o;
			
			if(roomSpawner.isStarterTile()) starters.add(roomSpawner);
		}
		
		roomSpawner = (TileBasedRoomSpawner)starters.get(random.nextInt(starters.size()));
		
		return roomSpawner;
	}
	
	/**
	 * Draws random spawners until one is an external puzzle, whether or not it was used before. At
	 * least one external puzzle spawner must exist for the loop to end.
	 */
	private TileBasedRoomSpawner pickExternalPuzzleRoom() {
		TileBasedRoomSpawner roomSpawner = null;
		
		while(
			(roomSpawner == null)
		) {
			roomSpawner =
				(TileBasedRoomSpawner)roomSpawners.get(random.nextInt(roomSpawners.size()));
			
			if(!roomSpawner.isExternalPuzzle()) {
				roomSpawner = null;
			}
		}
		
		usedRoomIds.add(roomSpawner.getId());
		
		recentExternalPuzzleIds.add(roomSpawner.getId());
		
		// Once used plus starter ids reach the spawner count, the used set is cleared so normal
		// picks still have candidates. For example, with 10 spawners and 2 starters, it is cleared
		// after the 8th distinct pick.
		if(roomSpawners.size() <= (usedRoomIds.size() + starterTileIds.size())) {
			usedRoomIds.clear();
		}
		
		if(recentExternalPuzzleIds.size() >= externalPuzzleIds.size()) recentExternalPuzzleIds.clear();
		
		return roomSpawner;
	}
	
	/**
	 * Draws random spawners until one is neither a starter nor already in usedRoomIds.
	 */
	private TileBasedRoomSpawner pickNormalRoom() {
		TileBasedRoomSpawner roomSpawner = null;
		
		while(
			(roomSpawner == null)
		) {
			roomSpawner =
				(TileBasedRoomSpawner)roomSpawners.get(random.nextInt(roomSpawners.size()));
			
			if(
				roomSpawner.isStarterTile() ||
				usedRoomIds.contains(roomSpawner.getId())
			) {
				roomSpawner = null;
			}
		}
		
		usedRoomIds.add(roomSpawner.getId());
		
		if(roomSpawners.size() <= (usedRoomIds.size() + starterTileIds.size())) {
			usedRoomIds.clear();
		}
		
		if(roomSpawner.isExternalPuzzle()) {
			recentExternalPuzzleIds.add(roomSpawner.getId());
			
			if(recentExternalPuzzleIds.size() >= externalPuzzleIds.size()) recentExternalPuzzleIds.clear();
		}
		
		return roomSpawner;
	}
	
	/**
	 * Returns the room whose first coordinate equals (x, y), or null when none does.
	 */
	public static Room findRoom(IDungeon dungeon, int x, int y) {
		Coords[] coords = new Coords[1];
		
		for(Room room:dungeon.getRooms()) {
			room.getCoords().toArray(coords);
			
			if(
				(coords[0].x == x) &&
				(coords[0].y == y)
			) {
				return room;
			}
		}
		
		return null;
	}
}
