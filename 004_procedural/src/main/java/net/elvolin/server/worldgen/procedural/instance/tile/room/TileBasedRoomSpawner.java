/*
 * Template for one room, read from a room file: fromJSONObject loads a square grid of terrain and
 * elevation tiles, placeable definitions, dungeon metadata, door flags and puzzle objects.
 * createRoom stamps the template onto a larger terrain at the grid cell of a dungeon room. It then
 * writes the origin into the metadata, adjusts the ladder for starter tiles, tags placeables with
 * the room id and lets each puzzle generate. Last, it copies the metadata into config under the
 * room id. The same metadata and placeables objects are changed in place on every call.
 */
package net.elvolin.server.worldgen.procedural.instance.tile.room;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Coords;
import net.elvolin.io.JSONObjectSerializable;
import net.elvolin.math.Point;
import net.elvolin.server.worldgen.procedural.instance.tile.puzzle.BasePuzzle;
import net.elvolin.state.State;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.util.FastMath;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileBasedRoomSpawner implements JSONObjectSerializable {

	private String id;

	private int tileCount;

	/**
	 * Side length, taken as the truncated square root of the terrain length; for example, 256
	 * tiles give 16.
	 */
	private short roomDimensions;

	private short[] terrain;
	private byte[] elevation;

	private JSONArray placeables;

	private JSONObject dungeonMetadata;

	private boolean northDoor;
	private boolean southDoor;
	private boolean eastDoor;
	private boolean westDoor;

	private boolean starterTile;

	private Map<String, BasePuzzle> puzzles;

	public TileBasedRoomSpawner(String id, JSONObject roomFile) {
		super();

		this.id = id;

		try { fromJSONObject(roomFile); } catch (JSONException jsone) {}
	}

	public Point createRoom(JSONObject config, Terrain targetTerrain, PlaceableItemCache placeableItemCache,
			Random random, Room room, IDungeon dungeon, boolean isStartingFloor) {
		JSONArray fixedPlaceables = null;

		// Centres the room grid: a terrain of size 256 with rooms of 16 has 16 cells, half is 8
		// and minus one is 7, so room coords (0,0) become (7,7) and then, multiplied, tile
		// (112,112).
		int gridOffset = targetTerrain.getSize() / getRoomDimensions();
		gridOffset /= 2;
		gridOffset -= 1;

		// Only the first coordinate of the room is used as its position.
		Coords coords = room.getCoords().iterator().next();

		Point out = new Point(coords.x, coords.y);
		Point t = new Point();
		int index = 0;
		int targetIndex = 0;

		out.add(gridOffset);
		out.mult(getRoomDimensions());

		try {
			// The origin is stored in the shared metadata so that the copy written to config later
			// includes it.
			dungeonMetadata.put("origin", out.toJSONObject());
		} catch (JSONException e) {}

		for (int i = 0; i < getRoomDimensions(); i++) {
			for (int j = 0; j < getRoomDimensions(); j++) {
				// t is reused: it is set to the local tile to get the template index, then shifted
				// by out to get the index in the target terrain.
				index = FastMath.pointToIndex(t.set(i, j), getRoomDimensions());
				targetIndex = FastMath.pointToIndex(t.add(out), targetTerrain.getSize());

				targetTerrain.getTerrainData()[targetIndex] = terrain[index];
				targetTerrain.getElevationData()[targetIndex] = elevation[index];

				// Positive terrain values also set the biome entry to 1; other tiles keep their
				// biome.
				if (terrain[index] > 0) {
					targetTerrain.getBiomeData()[targetIndex] = 1;
				}
			}
		}

		if (isStarterTile()) {
			if (isStartingFloor) {
				try {
					// On the starting floor the template's spawn point is shifted by the origin,
					// wrapped to the terrain size and written into config.
					config.put("spawn", FastMath.wrap(new Point(getDungeonMetadata().getJSONObject("spawn")).add(out), targetTerrain.getSize()).toJSONObject());

					fixedPlaceables = placeables;

					for (int i = 0; i < fixedPlaceables.length(); i++) {
						try {
							if ("PORTAL.LADDER.WOOD".equals(fixedPlaceables.getJSONObject(i).getString("itemDef"))) {
								JSONObject ladder = fixedPlaceables.getJSONObject(i);
								// The first wooden ladder is swapped into index 0 of the array.
								fixedPlaceables.put(i, fixedPlaceables.get(0)).put(0, ladder);
								break;
							}
						} catch (JSONException e) {}
					}
				} catch (Exception e) {

				}
			} else {
				fixedPlaceables = placeables;

				for (int i = 0; i < fixedPlaceables.length(); i++) {
					try {
						if ("PORTAL.LADDER.WOOD".equals(fixedPlaceables.getJSONObject(i).getString("itemDef"))) {
							// On other floors the first wooden ladder is removed from the
							// template's own array, so later calls no longer see it either.
							fixedPlaceables.remove(i);
							break;
						}
					} catch (JSONException e) {}
				}
			}
		}

		if (fixedPlaceables == null) {
			fixedPlaceables = placeables;
		}

		try {
			JSONObject placeable = null;

			for (int i = 0; i < fixedPlaceables.length(); i++) {
				placeable = fixedPlaceables.getJSONObject(i);

				try {
					// Dungeon lights are flagged as light sources in their user data; a light
					// without user data is skipped by the inner catch.
					if ("LIGHT.DUNGEON".equals(placeable.getString("itemDef"))) {
						placeable.getJSONObject("userDefinedData").put("net.elvolin.server.worldgen.procedural.room.lightsource", true);
					}
				} catch (Exception e) {}
			}
		} catch (JSONException e) {}

		try {
			for (int i = 0; i < fixedPlaceables.length(); i++) {
				// Every placeable gets user data holding this room's id, which TileBasedRoom.init
				// later matches against.
				if (!fixedPlaceables.getJSONObject(i).has("userDefinedData")) {
					fixedPlaceables.getJSONObject(i).put("userDefinedData", new JSONObject());
				}

				fixedPlaceables.getJSONObject(i).getJSONObject("userDefinedData").put("net.elvolin.server.worldgen.procedural.room.id", room.id);
			}

			placeableItemCache.processPlaceables(fixedPlaceables, out);
		} catch (JSONException e) {}

		if (hasPuzzles()) {
			for (String key : puzzles.keySet()) {
				puzzles.get(key).generate(placeableItemCache, dungeonMetadata, room);
			}
		}

		try {
			if (!config.has("rooms")) {
				config.put("rooms", new JSONObject());
			}

			JSONObject rooms = config.getJSONObject("rooms");
			// A copy is made through toString, so later changes to the shared metadata do not
			// reach this entry.
			rooms.put(String.valueOf(room.id), new JSONObject(dungeonMetadata.toString()));
		} catch (Exception e) {

		}

		return out;
	}

	public String getId() { return id; }

	public JSONObject getDungeonMetadata() { return dungeonMetadata; }

	public boolean hasPuzzles()  {
		if (puzzles != null) {
			return true;
		}

		return false;
	}

	/**
	 * True when at least one puzzle reports that it can be linked externally.
	 */
	public boolean isExternalPuzzle() {
		if (hasPuzzles()) {
			for (BasePuzzle puzzle : puzzles.values()) {
				if (puzzle.isExternallyLinkable()) {
					return true;
				}
			}
		}

		return false;
	}

	public short getRoomDimensions() { return roomDimensions; }

	public boolean isStarterTile() { return starterTile; }

	public boolean hasNorthDoor() { return northDoor; }
	public boolean hasEastDoor() { return eastDoor; }
	public boolean hasSouthDoor() { return southDoor; }
	public boolean hasWestDoor() { return westDoor; }

	@Override
	public void fromJSONObject(JSONObject json) {
		JSONArray terrain = json.getJSONArray("terrain");
		JSONArray elevation = json.getJSONArray("elevation");

		tileCount = terrain.length();
		roomDimensions = (new Double(Math.sqrt(tileCount))).shortValue();

		this.terrain = new short[tileCount];
		this.elevation = new byte[tileCount];

		for (int i = 0; i < tileCount; i++) {
			this.terrain[i] = (short)terrain.getInt(i);
			this.elevation[i] = (byte)elevation.getInt(i);
		}

		placeables = json.getJSONArray("placeables");
		dungeonMetadata = json.getJSONObject("dungeonMetaData");

		JSONArray doors = dungeonMetadata.getJSONArray("doors");

		starterTile = dungeonMetadata.has("starterTile") ? dungeonMetadata.getBoolean("starterTile") : false;

		northDoor = false;
		eastDoor = false;
		southDoor = false;
		westDoor = false;

		// Door codes map 0 to north, 1 to east, 2 to south and 3 to west; other values are
		// ignored.
		for (int j = 0; j < doors.length(); j++) {
			if (doors.getInt(j) == 0) {
				northDoor = true;
			} else if (doors.getInt(j) == 1) {
				eastDoor = true;
			} else if (doors.getInt(j) == 2) {
				southDoor = true;
			} else if (doors.getInt(j) == 3) {
				westDoor = true;
			}
		}

		try {
			JSONArray puzzleJSONArray;

			if (dungeonMetadata.has("puzzles") && (puzzleJSONArray = dungeonMetadata.getJSONArray("puzzles")).length() > 0) {
				puzzles = new HashMap<String, BasePuzzle>();

				for (int i = 0; i < puzzleJSONArray.length(); i++) {
					try {
						BasePuzzle puzzle = (BasePuzzle) State.makeObjectFromJSONDefinition(puzzleJSONArray.getJSONObject(i));
						puzzles.put(puzzle.getId(), puzzle);
					} catch (Exception e) {}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Serialization is not supported and returns null.
	 */
	@Override
	public JSONObject toJSONObject() { return null; }

}
