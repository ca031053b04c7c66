/*
 * Default room generator: it carves rooms and connectors into a flat float grid by writing 1f,
 * indexed y + x * gridSize, so cells are stored column by column. It also places the goal item,
 * the boss NPC and stone fence doors with a gate, and hands the items and NPCs of other rooms to
 * intermediary room objects built by class name from JSON. init must run first, since every other
 * method reads the fields it fills. Intermediary rooms are tried in list order and the first whose
 * intensity threshold is at most the room's intensity handles the room, so the JSON order sets
 * precedence.
 */
package net.elvolin.server.worldgen.procedural.noise.metazelda.generator.room;

import java.util.ArrayList;
import java.util.List;

import net.bytten.metazelda.Edge;
import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Direction;
import net.elvolin.math.Point;
import net.elvolin.math.Rect;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.server.worldgen.procedural.biome.MetazeldaDungeonBiome;
import net.elvolin.server.worldgen.procedural.room.BaseIntermediaryRoom;
import net.elvolin.state.State;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.instance.Instance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultRoomGenerator implements IRoomGenerator {
	protected static final int VERTICAL_CONNECTOR_PADDING_TOP      = 1;
	protected static final int VERTICAL_CONNECTOR_PADDING_BOTTOM   = 1;
	
	protected static final int HORIZONTAL_CONNECTOR_PADDING_LEFT   = 0;
	protected static final int HORIZONTAL_CONNECTOR_PADDING_RIGHT  = -1;

	/**
	 * BaseIntermediaryRoom instances in JSON order, held in a raw List and cast on use.
	 */
	private List intermediaryRooms;

	private Item   goal;
	/**
	 * Either one NPC name or several separated by '|'.
	 */
	private String boss;

	@Override
	public void init(JSONObject o) {
		try {
			JSONArray intermediaries = o.getJSONArray("intermediaryRooms");

			intermediaryRooms = new ArrayList();

			boss = o.getString("boss");
			goal = State.instance().getWorld().getItemDefinitions().getItemDef(o.getString("goal"));

			for(int i = 0; i < intermediaries.length(); ++i) {
				// Each entry's "class" is loaded through the biome class's loader and built with
				// its JSONObject constructor, using that entry's "args".
				intermediaryRooms.add(
					(BaseIntermediaryRoom)MetazeldaDungeonBiome.class.getClassLoader().loadClass(intermediaries.getJSONObject(i).getString("class"))
																		.getConstructor(JSONObject.class)
																		.newInstance(intermediaries.getJSONObject(i).getJSONObject("args")));
			}

		} catch (Exception e) {
		}
	}

	public String getBoss() {
		// Picks one name uniformly and stores it back into boss, so later calls return the same
		// boss. With "A|B|C" and nextDouble 0.5, floor(1.5) = 1 gives "B".
		if(boss.indexOf('|') >= 0) {
			String[] bosses = boss.split("\\|");

			boss = bosses[(int)Math.floor(WorldGenerator.getRandom().nextDouble() * bosses.length)];
		}

		return boss;
	}

	public Item getGoal() {
		return goal;
	}

	public List getIntermediaryRooms() {
		return intermediaryRooms;
	}

	@Override
	public boolean hasGoal() {
		// False if the goal id is unknown or init failed before looking it up.
		return (getGoal() != null);
	}

	@Override
	public void generateRoom(IDungeon dungeon, Room room, Rect location, float[] grid, int gridSize, int padding, int doorWidth) {
		// Fills the location inset by padding on all sides; x 0 with width 10 and padding 2 fills
		// columns 2..7.
		for(int x = location.getPosition().getX() + padding; x < (location.getPosition().getX() + location.getSize().getW() - padding); ++x) {
			for(int y = location.getPosition().getY() + padding; y < (location.getPosition().getY() + location.getSize().getH() - padding); ++y) {
				grid[y + (x * gridSize)] = 1f;
			}
		}
	}

	@Override
	public void generateConnector(IDungeon dungeon, Room room, Rect location, float[] grid, int gridSize, int padding, int doorWidth, Direction direction) {
		// Fills only the padding strip on the given side, across a span near the centre. N and S
		// cover 2*doorWidth-1 cells: x 0, width 10, doorWidth 2 gives cx 5 and columns 3..5. W and
		// E cover 2*doorWidth+2 cells: cy 5 and doorWidth 2 give rows 2..7.
		if(direction == Direction.N) {
			for(int x = location.getPosition().getX() + (location.getSize().getW() / 2) - doorWidth; x < location.getPosition().getX() + (location.getSize().getW() / 2) + (doorWidth - 1); ++x) {
				for(int y = location.getPosition().getY(); y < location.getPosition().getY() + padding; ++y) {
					grid[y + (x * gridSize)] = 1f;
				}
			}
		} else if(direction == Direction.S) {
			for(int x = location.getPosition().getX() + (location.getSize().getW() / 2) - doorWidth; x < location.getPosition().getX() + (location.getSize().getW() / 2) + (doorWidth - 1); ++x) {
				for(int y = location.getPosition().getY() + location.getSize().getH() - padding; y < location.getPosition().getY() + location.getSize().getH(); ++y) {
					grid[y + (x * gridSize)] = 1f;
				}
			}
		} else if(direction == Direction.W) {
			for(int x = location.getPosition().getX(); x < location.getPosition().getX() + padding; ++x) {
				for(int y = location.getPosition().getY() + (location.getSize().getH() / 2) - doorWidth - 1; y < location.getPosition().getY() + (location.getSize().getH() / 2) + (doorWidth + 1); ++y) {
					grid[y + (x * gridSize)] = 1f;
				}
			}
		} else if(direction == Direction.E) {
			for(int x = location.getPosition().getX() + location.getSize().getW() - padding; x < location.getPosition().getX() + location.getSize().getW(); ++x) {
				for(int y = location.getPosition().getY() + (location.getSize().getH() / 2) - doorWidth - 1; y < location.getPosition().getY() + (location.getSize().getH() / 2) + (doorWidth + 1); ++y) {
					grid[y + (x * gridSize)] = 1f;
				}
			}
		}
	}

	@Override
	public void generateItemsForRoom(Instance instance, IDungeon dungeon, Room room, Rect location, int width, int wallThickness) {
		// The goal is centred in the room by subtracting its grounding point from the centre. Any
		// exception ends placement for this room without propagating.
		try {
			if(room.isGoal()) {
				instance.getPlaceableItemCache().newPlaceableItemReference(
					getGoal(),
					new Point(location.getPosition().getX() + (location.getSize().getW() / 2),location.getPosition().getY() + (location.getSize().getH() / 2)).sub(getGoal().getGroundingPoint()));
			} else {
				for(Object o : getIntermediaryRooms()) {
					BaseIntermediaryRoom bir = (BaseIntermediaryRoom)o;

					if(bir.getIntensityThreshold() <= room.getIntensity()) {
						bir.placeItems(instance,dungeon, room, location, width, wallThickness);

						break;
					}
				}
			}
		} catch(Exception e) {

		}
	}

	@Override
	public void generateDoorForConnector(Instance instance, IDungeon dungeon, Room room, Rect location, int padding, int doorWidth, Direction direction, Edge edge) {
		PlaceableItemInstance door = null;

		if(direction == Direction.N) {
			for(int x = location.getPosition().getX() + (location.getSize().getW() / 2) - doorWidth, i = 0; x < location.getPosition().getX() + (location.getSize().getW() / 2) + (doorWidth - 1); ++x,++i) {
				int y = location.getPosition().getY();

				PlaceableItemInstance dc = instance.getPlaceableItemCache().newPlaceableItemReference(
						State.instance().getWorld().getItemDefinitions().getItemDef((i == 1) ? "FENCE.STONE.GATE" : "FENCE.STONE"),
						new Point(x,y + ((i == 1) ? -2 : -1)));

				if(i == 1) {
					door = dc;
				}
			}
		} else if(direction == Direction.S) {
			for(int x = location.getPosition().getX() + (location.getSize().getW() / 2) - doorWidth, i = 0; x < location.getPosition().getX() + (location.getSize().getW() / 2) + (doorWidth - 1); ++x,++i) {
				int y = location.getPosition().getY() + location.getSize().getH() - padding;

				PlaceableItemInstance dc = instance.getPlaceableItemCache().newPlaceableItemReference(
						State.instance().getWorld().getItemDefinitions().getItemDef((i == 1) ? "FENCE.STONE.GATE" : "FENCE.STONE"),
						new Point(x,y + ((i == 1) ? -1 : 0)));

				if(i == 1) {
					door = dc;
				}
			}
		} else if(direction == Direction.W) {
			for(int x = location.getPosition().getX(), y = (location.getPosition().getY() + (location.getSize().getH() / 2)) + 2 - doorWidth - 1, i = 0; y < location.getPosition().getY() + (location.getSize().getH() / 2) - (1) + (doorWidth + 1); ++y,++i) {
				PlaceableItemInstance dc = instance.getPlaceableItemCache().newPlaceableItemReference(
						State.instance().getWorld().getItemDefinitions().getItemDef((i == 1) ? "FENCE.STONE.GATE" : "FENCE.STONE"),
						new Point(x,y + ((i == 1) ? -1 : 0)));

				if(i == 1) {
					door = dc;
				}
			}
		} else if(direction == Direction.E) {
			for(int x = location.getPosition().getX() + location.getSize().getW() - padding, y = ((location.getPosition().getY() + (location.getSize().getH() / 2)) + 2) - doorWidth - 1, i = 0; y < location.getPosition().getY() + (location.getSize().getH() / 2) - (1) + (doorWidth + 1); ++y,++i) {
				PlaceableItemInstance dc = instance.getPlaceableItemCache().newPlaceableItemReference(
						State.instance().getWorld().getItemDefinitions().getItemDef((i == 1) ? "FENCE.STONE.GATE" : "FENCE.STONE"),
						new Point(x,y + ((i == 1) ? -1 : 0)));

				if(i == 1) {
					door = dc;
				}
			}
		}

		// door stays null when the row has fewer than two tiles, as with doorWidth 1, and then
		// nothing is tagged.
		if(door != null) {
			if(door.getUserDefinedData() == null) {
				door.setUserDefinedData(new JSONObject());
			}

			try {
				// Marks the gate as a door linking this room to the edge's target room, keyed by
				// fully qualified names.
				door.getUserDefinedData().put("net.elvolin.server.worldgen.procedural.room.door",true);
				door.getUserDefinedData().put("net.elvolin.server.worldgen.procedural.source.room.id",room.id);
				door.getUserDefinedData().put("net.elvolin.server.worldgen.procedural.target.room.id",edge.getTargetRoomId());
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public void generateNPCsForRoom(Instance instance, IDungeon dungeon, Room room, Rect location, int width, int wallThickness) {
		try {
			if(room.isBoss()) {
				instance.getNpcCache()
						.newNpc(getBoss())
						.setLocation(new Point(location.getPosition().getX() + (location.getSize().getW() / 2),location.getPosition().getY() + (location.getSize().getH() / 2)));
			} else {
				for(Object o : getIntermediaryRooms()) {
					BaseIntermediaryRoom bir = (BaseIntermediaryRoom)o;

					if(bir.getIntensityThreshold() <= room.getIntensity()) {
						bir.spawnNPCs(instance,dungeon,room,location,width,wallThickness);

						break;
					}
				}
			}
		} catch(Exception e) {

		}
	}
}
