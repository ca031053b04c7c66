/*
 * Runtime view of one placed room in an instance. The constructor reads the metadata for the
 * origin and puzzles, then init finds this room's door placeables and every cached placeable
 * tagged with its room id. postInit must run after construction to give each puzzle the room id
 * and instance. Player enter and leave events and ticks are then passed on to all puzzles. Parse
 * failures are caught, which leaves fields null.
 */
package net.elvolin.server.worldgen.procedural.instance.tile.room;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.bytten.metazelda.util.Direction;
import net.elvolin.io.JSONObjectSerializable;
import net.elvolin.math.Point;
import net.elvolin.server.worldgen.procedural.instance.tile.puzzle.BasePuzzle;
import net.elvolin.state.State;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.instance.Instance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileBasedRoom implements JSONObjectSerializable {

	private int id;

	private JSONObject metadata;

	private Point origin;

	private List<PlaceableItemInstance> placeables;

	/**
	 * Puzzles keyed by their id; stays null when the metadata lists none, which is why every
	 * method that passes calls on checks for null.
	 */
	private Map<String, BasePuzzle> puzzles;

	private PlaceableItemInstance northDoor;
	private PlaceableItemInstance southDoor;
	private PlaceableItemInstance eastDoor;
	private PlaceableItemInstance westDoor;

	public TileBasedRoom(int id, JSONObject metadata, Instance instance, List<PlaceableItemInstance> placeables) {
		super();

		this.id = id;

		// JSONException from parsing is ignored here, and fromJSONObject also catches its own
		// errors, so a bad definition yields a room with a null origin or null puzzles.
		try { fromJSONObject(metadata); } catch (JSONException jsone) {}

		init(instance, placeables);
	}

	protected void init(Instance instance, List<PlaceableItemInstance> placeables) {
		try {
			Direction direction = null;

			// A door placeable joins two rooms: if this room is its source, the source direction
			// is used; if this room is its target, the target direction is used.
			for (PlaceableItemInstance placeable : placeables) {
				// getInt throws when a key is absent, and the catch sits outside the loop, so each
				// placeable passed in needs both room id keys or the scan stops there.
				if (placeable.getUserDefinedData().getInt("net.elvolin.server.worldgen.procedural.room.id") == id) {
					direction = Direction.fromCode(placeable.getUserDefinedData().getInt("net.elvolin.server.worldgen.procedural.direction"));
				} else if (placeable.getUserDefinedData().getInt("net.elvolin.server.worldgen.procedural.target.room.id") == id) {
					direction = Direction.fromCode(placeable.getUserDefinedData().getInt("net.elvolin.server.worldgen.procedural.target.direction"));
				}

				if (direction != null) {
					if (Direction.N.equals(direction)) {
						northDoor = placeable;
					} else if (Direction.S.equals(direction)) {
						southDoor = placeable;
					} else if (Direction.E.equals(direction)) {
						eastDoor = placeable;
					} else if (Direction.W.equals(direction)) {
						westDoor = placeable;
					}

					// Reset so that a placeable matching neither room id does not reuse the
					// previous direction.
					direction = null;
				}
			}
		} catch (Exception e) {}

		try {
			Collection<PlaceableItemInstance> pis = instance.getPlaceableItemCache().list();
			PlaceableItemInstance placeable;
			this.placeables = new ArrayList<PlaceableItemInstance>();

			for (Iterator<PlaceableItemInstance> iterator = pis.iterator(); iterator.hasNext();) {
				placeable = iterator.next();

				// The has check skips untagged placeables rather than letting getInt throw and end
				// the whole loop.
				if (placeable.getUserDefinedData().has("net.elvolin.server.worldgen.procedural.room.id") && placeable.getUserDefinedData().getInt("net.elvolin.server.worldgen.procedural.room.id") == id) {
					this.placeables.add(placeable);
				}
			}
		} catch (Exception e) {}
	}


	/**
	 * Runs after construction, once the instance exists; each puzzle receives this room's id and
	 * the instance.
	 */
	public void postInit(Instance instance) {
		if (puzzles != null) {
			for (BasePuzzle puzzle : puzzles.values()) {
				puzzle.init(id, instance);
			}
		}
	}

	public Point getOrigin() { return origin; }

	public PlaceableItemInstance getDoor(int doorCode) {
		return getDoor(Direction.fromCode(doorCode));
	}

	/**
	 * Returns null for a null direction, for any direction other than N, S, E or W, and when init
	 * never found that door.
	 */
	public PlaceableItemInstance getDoor(Direction door) {
		if (door != null) {
			if (Direction.N.equals(door)) {
				return getNorthDoor();
			} else if (Direction.S.equals(door)) {
				return getSouthDoor();
			} else if (Direction.E.equals(door)) {
				return getEastDoor();
			} else if (Direction.W.equals(door)) {
				return getWestDoor();
			}
		}

		return null;
	}

	public PlaceableItemInstance getNorthDoor() { return northDoor; }
	public PlaceableItemInstance getSouthDoor() { return southDoor; }
	public PlaceableItemInstance getEastDoor() { return eastDoor; }
	public PlaceableItemInstance getWestDoor() { return westDoor; }

	public int getId() { return id; }

	public JSONObject getMetadata() { return metadata; }

	public void playerEntered(PlayerCharacter playerCharacter) {
		if (puzzles != null) {
			for (BasePuzzle puzzle : puzzles.values()) {
				puzzle.playerEnteredRoom(playerCharacter);
			}
		}
	}

	public void playerLeft(PlayerCharacter playerCharacter) {
		if (puzzles != null) {
			for (BasePuzzle puzzle : puzzles.values()) {
				puzzle.playerLeftRoom(playerCharacter);
			}
		}
	}

	public void update(long delta){
		if (puzzles != null) {
			for (BasePuzzle puzzle : puzzles.values()) {
				puzzle.update(delta);
			}
		}
	}

	@Override
	public void fromJSONObject(JSONObject metadata) {
		this.metadata = metadata;

		try {
			// The origin is read first; if it is missing, the exception also skips puzzle parsing.
			origin = new Point(this.metadata.getJSONObject("origin"));

			JSONArray puzzleJSONArray;

			if (this.metadata.has("puzzles") && (puzzleJSONArray = this.metadata.getJSONArray("puzzles")).length() > 0) {
				puzzles = new HashMap<String, BasePuzzle>();

				for (int i = 0; i < puzzleJSONArray.length(); i++) {
					try {
						// Each entry is built from its definition and keyed by its id; an entry
						// that fails is skipped, and a duplicate id replaces the earlier puzzle.
						BasePuzzle puzzle = (BasePuzzle) State.makeObjectFromJSONDefinition(puzzleJSONArray.getJSONObject(i));
						puzzles.put(puzzle.getId(), puzzle);
					} catch (Exception e) {}
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public JSONObject toJSONObject() {
		// Produces an empty object; none of the room's state is written out.
		return new JSONObject();
	}
}
