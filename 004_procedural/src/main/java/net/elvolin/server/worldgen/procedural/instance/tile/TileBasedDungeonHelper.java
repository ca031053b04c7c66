package net.elvolin.server.worldgen.procedural.instance.tile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.elvolin.math.Point;
import net.elvolin.math.Rect;
import net.elvolin.server.worldgen.procedural.instance.tile.room.TileBasedRoom;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.util.FastMath;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Room-definition files of the tile-based dungeons: listing, next free index and saving a quadrant
 * of the starter-tile instance. The files are "dungeonTiles/<name>.json" under FileUtils' base path.
 * At run time, loadRooms builds the rooms of an active tiled-dungeon instance.
 */
public class TileBasedDungeonHelper {
    public static final String TILE_FOLDER = "dungeonTiles/";

    private static final int ROOM_SIZE = 32;

    private static final Map<Long, Map<Integer, TileBasedRoom>> rooms = new HashMap<Long, Map<Integer, TileBasedRoom>>();

    /**
     * Builds a TileBasedRoom for every entry of the descriptor's "rooms", with the instance's gates
     * (placeables tagged with a room door and a target direction), then postInits each, so that a
     * puzzle can reach the gate of another room. None gives an empty map.
     */
    public static Map<Integer, TileBasedRoom> loadRooms(Instance instance) {
        Map<Integer, TileBasedRoom> built = new LinkedHashMap<Integer, TileBasedRoom>();
        JSONObject defs = instance.getInstanceProperties().optJSONObject("rooms");
        List<PlaceableItemInstance> gates = new ArrayList<PlaceableItemInstance>();

        rooms.put(instance.getInstanceId(), built);

        if (defs == null) {
            return built;
        }

        for (PlaceableItemInstance p : instance.getPlaceableItemCache().list()) {
            if (p.getUserDefinedData() != null && p.getUserDefinedData().has("net.elvolin.server.worldgen.procedural.room.door")
                    && p.getUserDefinedData().has("net.elvolin.server.worldgen.procedural.target.direction")) {
                gates.add(p);
            }
        }

        for (String id : defs.keySet()) {
            built.put(Integer.valueOf(id), new TileBasedRoom(Integer.parseInt(id), defs.getJSONObject(id), instance, gates));
        }

        for (TileBasedRoom room : built.values()) {
            room.postInit(instance);
        }

        return built;
    }

    /** A room built by loadRooms, or null. */
    public static TileBasedRoom getRoom(long instanceId, int roomId) {
        Map<Integer, TileBasedRoom> built = rooms.get(instanceId);

        return built == null ? null : built.get(roomId);
    }

    /** The room files sorted by name, so that one seed picks the same files; none gives an empty array. */
    public static File[] getRoomDefs() {
        File[] files = new File(FileUtils.getActualPath(TILE_FOLDER)).listFiles(new JsonFileFilter());

        if (files == null) {
            return new File[0];
        }

        Arrays.sort(files);

        return files;
    }

    /** The smallest n for which "<n>.json" does not exist yet. */
    public static int getNextAvailableTileIndex() {
        int index = 0;

        while (new File(FileUtils.getActualPath(TILE_FOLDER + index + ".json")).exists()) {
            index++;
        }

        return index;
    }

    /**
     * Writes quadrant 0-3 (origins (0,0), (32,0), (0,32), (32,32)) of a starter-tile instance as
     * room file "<index>.json". Gates are left out, since the spawner places one per edge; a
     * quadrant holding the ladder becomes a starter tile that spawns at the ladder's arrival tile.
     * False for another quadrant, an instance that is no starter tile, or any failure.
     */
    public static boolean saveTile(int quadrant, int index, Instance instance) {
        if (quadrant < 0 || quadrant > 3) {
            return false;
        }

        try {
            if (!instance.getInstanceProperties().optBoolean("isDungeonStarterTile")) {
                return false;
            }

            Point origin = new Point((quadrant % 2) * ROOM_SIZE, (quadrant / 2) * ROOM_SIZE);
            Terrain terrain = instance.getTerrain();
            int[] layers = new int[ROOM_SIZE * ROOM_SIZE];
            int[] elevation = new int[ROOM_SIZE * ROOM_SIZE];
            Point p = new Point();

            for (int x = 0; x < ROOM_SIZE; x++) {
                for (int y = 0; y < ROOM_SIZE; y++) {
                    int cell = FastMath.pointToIndex(p.set(x, y), ROOM_SIZE);
                    int source = FastMath.pointToIndex(p.add(origin), terrain.getSize());

                    layers[cell] = terrain.getTerrainData()[source];
                    elevation[cell] = terrain.getElevationData()[source];
                }
            }

            JSONArray placeables = new JSONArray();
            JSONObject metadata = new JSONObject().put("doors", new JSONArray(new int[] {0, 1, 2, 3})).put("starterTile", false).put("puzzles", new JSONArray());

            for (PlaceableItemInstance pii : instance.getPlaceableItemCache().listAllItemsInRegion(new Rect(origin.getX(), origin.getY(), ROOM_SIZE, ROOM_SIZE), false)) {
                String itemId = pii.getItemDef().getItemId();
                Point location = new Point(pii.getLocation()).sub(origin);

                if ("DUNGEON.GATE.EAST.WEST".equals(itemId) || "DUNGEON.GATE.NORTH.SOUTH".equals(itemId)) {
                    continue;
                }

                placeables.put(new JSONObject()
                    .put("itemDef", itemId)
                    .put("location", location.toJSONObject())
                    .put("currentState", pii.getCurrentState())
                    .put("placer", "")
                    .put("userDefinedData", pii.getUserDefinedData() == null ? new JSONObject() : new JSONObject(pii.getUserDefinedData().toString())));

                if ("PORTAL.LADDER.WOOD".equals(itemId)) {
                    metadata.put("starterTile", true);
                    metadata.put("spawn", location.add(new Point(pii.getCurrentStateDefinition().getJSONObject("instanceTrigger").getJSONObject("arrivalTile"))).toJSONObject());
                }
            }

            JSONObject room = new JSONObject()
                .put("terrain", new JSONArray(layers))
                .put("elevation", new JSONArray(elevation))
                .put("placeables", placeables)
                .put("dungeonMetaData", metadata);

            FileUtils.writeJSON(TILE_FOLDER + index + ".json", room, true);

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
