package net.elvolin.server.worldgen.procedural.noise.metazelda;

import java.util.ArrayList;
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
		new ArrayList<Object>();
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
		
		// Writes the generator's seed back into the configuration. A later call with that
		// configuration takes the seeded path and rebuilds the same dungeon.
		proceduralArgs.getJSONObject("noise").getJSONObject("args").put("seed",this.generator.getSeed());
		
		IDungeon _dungeon = this.dungeon;
		float[] _noise = noise;
		
		MetazeldaDungeon me = this;
		
		Coords dungeonExtentOrigin = new Coords(_dungeon.getExtentBounds().left,_dungeon.getExtentBounds().top);
		
		// Integer halves: a wallThickness of 3 gives 1.
		int _halfWallThickness = me.wallThickness / 2;
		int _halfDoorWidth = me.doorWidth / 2;
		
		for( Room room : _dungeon.getRooms() ) {
			Room _room = room;
			
			// Uses the room's first coordinate, shifted so the dungeon extent starts at 0. For
			// example, a room at (3, -1) with extent origin (-2, -1) becomes (5, 0). With
			// roomWidth 16, that places it at x = 80.
			Coords roomCoords = _room.getCoords().iterator().next().subtract(dungeonExtentOrigin); 
			
			Rect rr = new Rect(roomCoords.x * me.roomWidth,roomCoords.y * me.roomHeight,me.roomWidth,me.roomHeight);
			
			me.roomGenerator.generateRoom(_dungeon,_room,rr,_noise,me.gridSize,_halfWallThickness,_halfDoorWidth);
			
			for( Edge e : _room.getEdges() ) {
				// Draws one connector per edge, aimed in the direction from this room to the
				// edge's target room.
				me.roomGenerator.generateConnector(_dungeon,_room,rr,_noise,me.gridSize,_halfWallThickness,_halfDoorWidth,_room.getCoords().iterator().next().getDirectionTo(_dungeon.get(e.getTargetRoomId()).getCoords().iterator().next()));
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
			
			// A non-null seed replaces the Random. Generation then runs once from that seed, with
			// no retry.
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
			
			this.generator = (BaseDungeonGeneratorWrapper)MetazeldaDungeon.class.getClassLoader().loadClass(cfg.getJSONObject("generator").getString("class")).getConstructor(JSONObject.class).newInstance(cfg.getJSONObject("generator").getJSONObject("args"));
			
			this.roomGenerator = (IRoomGenerator)MetazeldaDungeon.class.getClassLoader().loadClass(cfg.getJSONObject("roomGenerator").getString("class")).newInstance();
			
			this.roomGenerator.init(cfg.getJSONObject("roomGenerator").getJSONObject("args"));
			
			this.generator.setRoomGenerator(this.roomGenerator);
			
			MetazeldaDungeon _urself = this;
			
			// With a Random, generation is retried until it succeeds. Each failure advances the
			// Random so the next attempt differs.
			if(_urself.r == null) {
				_urself.dungeon = _urself.generator.generate(_urself.seed,_urself.gridSize,_urself.roomWidth,_urself.roomHeight,_urself.wallThickness,_urself.doorWidth);
			} else {
				// Retries forever if every attempt fails.
				while( _urself.dungeon == null ) {
					try {
						_urself.dungeon = _urself.generator.generate(_urself.r,_urself.gridSize,_urself.roomWidth,_urself.roomHeight,_urself.wallThickness,_urself.doorWidth);
					} catch( GenerationFailureException g ) {
						_urself.r.nextLong();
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
