/*
 * Contract between a metazelda dungeon layout and the game world. generateRoom and
 * generateConnector carve walkable cells into a float grid, while the Instance methods place NPCs,
 * items and connector doors. init configures the generator from JSON before use, and hasGoal is
 * read by the dungeon wrapper when it decides whether metazelda should create a goal room.
 */
package net.elvolin.server.worldgen.procedural.noise.metazelda.generator.room;

import net.bytten.metazelda.Edge;
import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Direction;
import net.elvolin.math.Rect;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;

public interface IRoomGenerator {
	public void init(JSONObject o);

	public boolean hasGoal();

	public void generateRoom(IDungeon dungeon, Room room, Rect location, float[] grid, int gridSize, int padding, int doorWidth);
	public void generateConnector(IDungeon dungeon, Room room, Rect location, float[] grid, int gridSize, int padding, int doorWidth, Direction direction);
	public void generateNPCsForRoom(Instance instance, IDungeon dungeon, Room room, Rect location, int width, int wallThickness);
	public void generateItemsForRoom(Instance instance, IDungeon dungeon, Room room, Rect location, int width, int wallThickness);
	public void generateDoorForConnector(Instance instance, IDungeon dungeon, Room room, Rect location, int padding, int doorWidth, Direction direction, Edge edge);
}
