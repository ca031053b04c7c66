/*
 * Pairs a generated room with one of its door directions and turns the pair into a JSON link of
 * type door; the static readers parse the room id and Direction back out.
 */
package net.elvolin.server.worldgen.procedural.instance.tile.puzzle.link;

import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Direction;

import org.json.JSONObject;

public class Door {

	public Room room;
	public Direction door;

	public Door(Room room, Direction door) {
		this.room = room;
		this.door = door;
	}


	public JSONObject toExternalPuzzleLink() {
		JSONObject link = new JSONObject();
		link.put("type", "door");
		link.put("room", room.id);
		link.put("door", door.code);

		return link;
	}

	public static int getRoomIdFrom(JSONObject json) { return json.getInt("room"); }
	public static Direction getDoorFrom(JSONObject json) { return Direction.fromCode(json.getInt("door")); }
}
