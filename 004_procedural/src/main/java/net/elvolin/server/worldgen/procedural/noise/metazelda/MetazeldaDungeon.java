/*
 * Builds a dungeon layout through a configured generator wrapper and room generator, rasterizes it
 * into a size-by-size noise grid, and later fills an instance from the same layout. computeNoise
 * calls generateDungeon, which reads the room, wall and door sizes, loads both generator classes
 * and produces the dungeon. It then takes each room's rectangle relative to the dungeon's extent
 * origin and has the room generator carve the room and one connector per edge.
 * generateInstanceContents rebuilds the same rectangles to place items, NPCs and doors. It depends
 * on the fields left by an earlier computeNoise.
 */
package net.elvolin.server.worldgen.procedural.noise.metazelda;

import java.util.Arrays;
import java.util.Random;

import net.bytten.metazelda.Edge;
import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Coords;
import net.bytten.metazelda.util.GenerationFailureException;
import net.elvolin.math.Rect;
import net.elvolin.server.worldgen.procedural.noise.INoiseGen;
import net.elvolin.server.worldgen.procedural.noise.metazelda.generator.BaseDungeonGeneratorWrapper;
import net.elvolin.server.worldgen.procedural.noise.metazelda.generator.room.IRoomGenerator;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;

public class MetazeldaDungeon implements INoiseGen {
	private Random r;
	private long seed;
	
	private int gridSize;
	private int roomWidth;
	private int roomHeight;
	private int wallThickness;
	private int doorWidth;
	
	private BaseDungeonGeneratorWrapper generator;
	private IDungeon dungeon;
	private IRoomGenerator roomGenerator;
	
	public MetazeldaDungeon() {
	}
	
	public IDungeon getDungeon() {
		return this.dungeon;
	}
	
	@Override
	public float[] computeNoise(Random r,long seed,JSONObject proceduralConfiguration,int size,JSONObject args) {
		float[] noise = new float[size * size];
		
		Arrays.fill(noise,0);
		
		this.r = r;
		
		this.generateDungeon(size,args);
		
		JSONObject proceduralArgs = proceduralConfiguration.getJSONObject("proceduralConfiguration");
		
		// Writes the seed the generator reports into proceduralConfiguration.noise.args, changing
		// the caller's configuration. If that object is later passed back as cfg, its non-null
		// "seed" selects the fixed-seed path in generateDungeon.
		proceduralArgs.getJSONObject("noise").getJSONObject("args").put("seed",this.generator.getSeed());
		
		// Subtracting the extent's top-left corner makes room coordinates start at 0. For example,
		// with left -2 and top -1, a room at (0,0) becomes (2,1).
		Coords dungeonExtentOrigin = new Coords(this.dungeon.getExtentBounds().left,this.dungeon.getExtentBounds().top);
		
		// Integer halves: a wall thickness of 3 gives 1, and a door width of 4 gives 2.
		int halfWallThickness = this.wallThickness / 2;
		int halfDoorWidth = this.doorWidth / 2;
		
		for( Room room : this.dungeon.getRooms() ) {
			// Only the first coordinate of each room is used, so each room maps to one grid cell.
			Coords roomCoords = room.getCoords().iterator().next().subtract(dungeonExtentOrigin); 
			
			// With roomWidth 16 and roomHeight 12, relative coords (2,1) give the rectangle x 32,
			// y 12, 16 wide and 12 high.
			Rect rr = new Rect(roomCoords.x * this.roomWidth,roomCoords.y * this.roomHeight,this.roomWidth,this.roomHeight);
			
			this.roomGenerator.generateRoom(this.dungeon,room,rr,noise,this.gridSize,halfWallThickness,halfDoorWidth);
			
			for( Edge e : room.getEdges() ) {
				// The connector direction runs from this room's first cell to the target room's
				// first cell.
				this.roomGenerator.generateConnector(this.dungeon,room,rr,noise,this.gridSize,halfWallThickness,halfDoorWidth,room.getCoords().iterator().next().getDirectionTo(this.dungeon.get(e.getTargetRoomId()).getCoords().iterator().next()));
			}
		}
		
		return noise;
	}
	
	/**
	 * Fills the instance spawned from the last computeNoise: the room generator places each
	 * room's items and NPCs and a door on each of its edges, in the rectangles and with the
	 * sizes and directions that computeNoise carved.
	 */
	public void generateInstanceContents(Instance instance) {
		Coords dungeonExtentOrigin = new Coords(this.dungeon.getExtentBounds().left,this.dungeon.getExtentBounds().top);
		
		for( Room room : this.dungeon.getRooms() ) {
			Coords roomCoords = room.getCoords().iterator().next().subtract(dungeonExtentOrigin);
			
			Rect rr = new Rect(roomCoords.x * this.roomWidth,roomCoords.y * this.roomHeight,this.roomWidth,this.roomHeight);
			
			this.roomGenerator.generateItemsForRoom(instance,this.dungeon,room,rr,this.gridSize,this.wallThickness / 2);
			this.roomGenerator.generateNPCsForRoom(instance,this.dungeon,room,rr,this.gridSize,this.wallThickness / 2);
			
			for( Edge e : room.getEdges() ) {
				this.roomGenerator.generateDoorForConnector(instance,this.dungeon,room,rr,this.wallThickness / 2,this.doorWidth / 2,room.getCoords().iterator().next().getDirectionTo(this.dungeon.get(e.getTargetRoomId()).getCoords().iterator().next()),e);
			}
		}
	}
	
	public BaseDungeonGeneratorWrapper generateDungeon(int gridSize,JSONObject cfg) {
		try {
			this.gridSize = gridSize;
			
			// A present, non-null "seed" clears the Random and takes the fixed-seed path.
			// Otherwise the Random passed to computeNoise is used.
			if( cfg.has("seed") ) {
				if(!cfg.isNull("seed")) {
					this.r = null;
					this.seed = cfg.getLong("seed");
				}
			}
			
			this.roomWidth = cfg.getInt("roomWidth");
			this.roomHeight = cfg.getInt("roomHeight");
			this.wallThickness = cfg.getInt("wallThickness");
			this.doorWidth = cfg.getInt("doorWidth");
			
			// The generator class needs a public constructor taking the JSONObject "args"; the
			// room generator class needs a no-argument constructor and is configured through init.
			this.generator = (BaseDungeonGeneratorWrapper)MetazeldaDungeon.class.getClassLoader().loadClass(cfg.getJSONObject("generator").getString("class")).getConstructor(JSONObject.class).newInstance(cfg.getJSONObject("generator").getJSONObject("args"));
			
			this.roomGenerator = (IRoomGenerator)MetazeldaDungeon.class.getClassLoader().loadClass(cfg.getJSONObject("roomGenerator").getString("class")).newInstance();
			
			this.roomGenerator.init(cfg.getJSONObject("roomGenerator").getJSONObject("args"));
			
			// Set before generate is called, so generation runs with this room generator.
			this.generator.setRoomGenerator(this.roomGenerator);
			
			if(this.r == null) {
				// One attempt only: a GenerationFailureException here reaches the outer catch and
				// is rethrown.
				this.dungeon = this.generator.generate(this.seed,this.gridSize,this.roomWidth,this.roomHeight,this.wallThickness,this.doorWidth);
			} else {
				// Retries until a dungeon is produced, drawing one extra long from the Random
				// after each failure so the next attempt sees a different sequence. The loop does
				// not end while failures continue.
				while( this.dungeon == null ) {
					try {
						this.dungeon = this.generator.generate(this.r,this.gridSize,this.roomWidth,this.roomHeight,this.wallThickness,this.doorWidth);
					} catch( GenerationFailureException g ) {
						this.r.nextLong();
					}
				}
			}
			
			return this.generator;
		} catch( Throwable t ) { 
			throw sneakyThrow(t); 
		}
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}
}
