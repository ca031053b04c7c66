/*
 * Wraps the metazelda DungeonGenerator: it stores grid geometry, a seed and key and switch limits,
 * turns them into PlanarConstraints sized dimension/roomWidth by dimension/roomHeight rooms, and
 * keeps the last generated dungeon. A room generator must be set before any generate call, because
 * generate asks it whether a goal room is wanted. Settings round-trip through JSON, and
 * fromJSONObject rebuilds the dungeon only when a seed is stored and a room generator is already
 * set. main is a standalone demo that prints an 8x8 dungeon as a character map.
 */
package net.elvolin.server.worldgen.procedural.noise.metazelda.generator;

import java.util.Random;

import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.generators.DungeonGenerator;
import net.bytten.metazelda.util.Coords;
import net.elvolin.io.JSONObjectSerializable;
import net.elvolin.server.worldgen.procedural.noise.metazelda.constraints.PlanarConstraints;
import net.elvolin.server.worldgen.procedural.noise.metazelda.generator.room.IRoomGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDungeonGeneratorWrapper implements JSONObjectSerializable {
	/**
	 * A JSONException from a missing or mistyped key stops reading at that key, and every field
	 * not yet read keeps its default of zero.
	 */
	public BaseDungeonGeneratorWrapper(JSONObject o) {
		try {
			fromJSONObject(o);
		} catch (JSONException e) {
		}
	}

	public static void main(String[] args) {
		int roomsWide  = 8;
		int roomsHigh  = 8;
		int maxRooms   = 48;
		int maxKeys    = 5;
		int maxSwitches = 0;

		// Reused one-element target for toArray, so each room's first coordinate can be read
		// without allocating.
		Coords[] coords = new Coords[1];

		// Seeded from the clock, so each run prints a different dungeon.
		DungeonGenerator gen = new DungeonGenerator(System.currentTimeMillis(),new PlanarConstraints(roomsWide,roomsHigh,maxRooms,maxKeys,maxSwitches));

		gen.setGenerateGoal(true);
		gen.setBossRoomLocked(true);
		gen.generate();

		IDungeon dungeon = gen.getDungeon();

	    for(Room room : dungeon.getRooms()) {
	    	System.out.println(room.id + " " + room.getCoords() + " " + room.getItem() + " " + room.getPrecond().getKeyLevel() + " " + room.getIntensity());
	    }
	    
	    System.out.println();
	    System.out.println();
	    
	    // Shows only cells -3..4 on each axis. The outer loop is X, so each printed line is one X
	    // column with Y running across, using - for empty, * for boss, & for goal, S for start, W
	    // for switch, the item if any, and otherwise the key level.
	    int minX = -3;
	    int maxX = 5;

	    int minY = -3;
	    int maxY = 5;

	    for(int offsetX = minX; offsetX < maxX; ++offsetX) {
	    	for(int offsetY = minY; offsetY < maxY; ++offsetY) {
	    		Room room = null;

	    		// Linear search per cell that matches only a room's first coordinate, so a room
	    		// covering several cells appears at one of them.
	    		for(Room r : dungeon.getRooms()) {
	    			r.getCoords().toArray(coords);

	    			if(coords[0].x == offsetX && coords[0].y == offsetY) {
	    				room = r;

	    				break;
	    			}
	    		}

	    		if(room == null) {
	    			System.out.print("-");
	    		} else {
	    			if(room.isBoss()) {
	    				System.out.print("*");
	    			} else if(room.isGoal()) {
	    				System.out.print("&");
	    			} else if(room.isStart()) {
	    				System.out.print("S");
	    			} else if(room.isSwitch()) {
	    				System.out.print("W");
	    			} else if(room.getItem() != null) {
	    				System.out.print(room.getItem());
	    			} else {
	    				System.out.print(room.getPrecond().getKeyLevel());
	    			}
	    		}

	    		System.out.print(" ");
	    	}

	    	System.out.println();
	    	System.out.println();
	    }
	}

	private IDungeon dungeon;

	/**
	 * Side length of the area in grid cells; integer-divided by room width and height to get rooms
	 * per axis.
	 */
	private int      dimension;
	private int      roomWidth;
	private int      roomHeight;
	private int      wallThickness;
	private int      doorWidth;

	private long     seed;

	/**
	 * Upper bound on rooms passed to PlanarConstraints; derived from the seed in both generate
	 * overloads, read from JSON otherwise.
	 */
	private int      maxSpaces;
	private int      maxKeys;
	private int      maxSwitches;

	private IRoomGenerator roomGenerator;

	protected IDungeon generate() {
		// With dimension 64 and 8x8 rooms the constraints are 8 by 8 rooms; roomGenerator must be
		// non-null here.
		DungeonGenerator gen = new DungeonGenerator(seed,new PlanarConstraints(dimension / roomWidth,dimension / roomHeight,maxSpaces,maxKeys,maxSwitches));

		gen.setGenerateGoal(roomGenerator.hasGoal());
		gen.setBossRoomLocked(false);
		gen.generate();

		dungeon = gen.getDungeon();

		return dungeon;
	}

	public IDungeon generate(long seed, int dimension, int roomWidth, int roomHeight, int wallThickness, int doorWidth) {
		this.seed  = seed;

		// For c = rooms wide times rooms high, this is nextInt(c)/2 + c/2. With c = 64 that is
		// 0..31 plus 32, so 32..63 rooms, and the same seed always gives the same count. c of zero
		// (dimension smaller than a room side) makes nextInt throw IllegalArgumentException.
		this.maxSpaces = (new Random(seed).nextInt(((dimension / roomWidth) * (dimension / roomHeight))) / 2) + 
				         (((dimension / roomWidth) * (dimension / roomHeight)) / 2);

		this.dimension  = dimension;
		this.roomWidth  = roomWidth;
		this.roomHeight = roomHeight;

		this.wallThickness = wallThickness;
		this.doorWidth     = doorWidth;

		return generate();
	}

	public IDungeon generate(Random r, int dimension, int roomWidth, int roomHeight, int wallThickness, int doorWidth) {
		// Draws one long from r as the seed, then proceeds exactly like the seed overload, so the
		// stored seed alone reproduces the result.
		this.seed  = r.nextLong();

		this.maxSpaces = (new Random(seed).nextInt(((dimension / roomWidth) * (dimension / roomHeight))) / 2) + 
		         		 (((dimension / roomWidth) * (dimension / roomHeight)) / 2);

		this.dimension  = dimension;
		this.roomWidth  = roomWidth;
		this.roomHeight = roomHeight;

		this.wallThickness = wallThickness;
		this.doorWidth     = doorWidth;

		return generate();
	}

	/**
	 * Null until a generate call or fromJSONObject has built a dungeon.
	 */
	public IDungeon getDungeon() {
		return dungeon;
	}

	public int getDimension() {
		return dimension;
	}

	public int getRoomWidth() {
		return roomWidth;
	}

	public int getRoomHeight() {
		return roomHeight;
	}

	public int getWallThickness() {
		return wallThickness;
	}

	public int getDoorWidth() {
		return doorWidth;
	}

	public long getSeed() {
		return seed;
	}

	public int getMaxSpaces() {
		return maxSpaces;
	}

	public int getMaxKeys() {
		return maxKeys;
	}

	public int getMaxSwitches() {
		return maxSwitches;
	}

	public void setRoomGenerator(IRoomGenerator roomGenerator) {
		this.roomGenerator = roomGenerator;
	}

	public IRoomGenerator getRoomGenerator() {
		return roomGenerator;
	}

	@Override
	public void fromJSONObject(JSONObject o) {
		maxKeys     = o.getInt("maxKeys");
		maxSwitches = o.getInt("maxSwitches");

		if(o.has("seed")) {
			seed = o.getLong("seed");

			maxSpaces = o.getInt("maxSpaces");

			dimension  = o.getInt("dimension");
			roomWidth  = o.getInt("roomWidth");
			roomHeight = o.getInt("roomHeight");

			wallThickness = o.getInt("wallThickness");
			doorWidth     = o.getInt("doorWidth");

			// generate() calls roomGenerator.hasGoal(), so it runs only once a room generator is set;
			// the constructor has none, and its caller sets one and generates.
			if(roomGenerator != null) {
				dungeon = generate();
			}
		}
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject o = new JSONObject();

		o.put("maxKeys",maxKeys);
		o.put("maxSwitches",maxSwitches);

		o.put("seed",seed);

		o.put("maxSpaces",maxSpaces);

		o.put("dimension",dimension);
		o.put("roomWidth",roomWidth);
		o.put("roomHeight",roomHeight);

		o.put("wallThickness",wallThickness);
		o.put("doorWidth",doorWidth);

		return o;
	}
}
