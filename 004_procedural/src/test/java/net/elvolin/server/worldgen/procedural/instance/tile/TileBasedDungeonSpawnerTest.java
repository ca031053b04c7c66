/*
 * Tests TileBasedDungeonSpawner against a metazelda DungeonGenerator rebuilt from the seed and
 * constraints stored in the instance's generatorArgs. The main test checks that each room has a
 * distinct origin and each edge has one gate, locked when the edge carries a symbol. It also
 * checks that the start room yields the instance spawn, and that spawning into a second base
 * folder with the same spawner object writes identical files. The second test covers how
 * TileBasedDungeonHelper lists room files and saves a starter tile's quadrants.
 */
package net.elvolin.server.worldgen.procedural.instance.tile;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.bytten.metazelda.Edge;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.generators.DungeonGenerator;
import net.elvolin.math.Point;
import net.elvolin.math.Rect;
import net.elvolin.server.worldgen.procedural.DungeonFixture;
import net.elvolin.server.worldgen.procedural.noise.metazelda.constraints.PlanarConstraints;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.instance.TransientInstance;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TileBasedDungeonSpawnerTest {
    /**
     * This is the prefix of the user-data keys in which gates record their room ids.
     */
    private static final String KEY = "net.elvolin.server.worldgen.procedural.";

    @TempDir
    File dir;

    private TileBasedDungeonSpawner spawner;

    @AfterEach
    public void tearDown() {
        DungeonFixture.tearDown();
    }

    @Test
    public void everyRoomIsStampedEveryEdgeGetsOneGateAndOneSeedGivesTheSameFilesFromTheSameSpawner() throws Exception {
        TransientInstance instance = spawn("a");
        JSONObject descriptor = instance.getInstanceProperties(), args = descriptor.getJSONObject("generatorArgs");
        DungeonGenerator generator = new DungeonGenerator(args.getLong("seed"), new PlanarConstraints(args.getJSONObject("constraints")));
        Map<String, String> expected = new HashMap<String, String>(), gates = new HashMap<String, String>();
        Set<String> origins = new HashSet<String>();

        // These settings must match the spawner's own, or the rebuilt graph would differ from the
        // spawned one.
        generator.setGenerateGoal(true);
        generator.setBossRoomLocked(true);
        generator.generate();

        for (Room room : generator.getDungeon().getRooms()) {
            JSONObject meta = descriptor.getJSONObject("rooms").getJSONObject(String.valueOf(room.id));
            Point origin = new Point(meta.getJSONObject("origin"));
            origins.add(meta.get("origin").toString());

            for (Edge e : room.getEdges()) {
                // pair makes the key order-free, so an edge listed by both rooms gives one key.
                // The edge is locked when it has a symbol.
                expected.put(pair(room.id, e.getTargetRoomId()), e.hasSymbol() ? ".LOCKED" : "");
            }

            if (room.isStart()) {
                long lamps = instance.getPlaceableItemCache().listAllItemsInRegion(new Rect(origin.x, origin.y, 32, 32), false).stream()
                        .filter(p -> p.getItemDef().getItemId().equals("LIGHT.DUNGEON")).count();
                assertEquals(2, lamps, "the starter tile keeps both lamps when its ladder moves to the front");
                // The instance spawn is the room's local spawn shifted by the room's origin.
                assertEquals(new Point(meta.getJSONObject("spawn")).add(origin).toJSONObject().toString(), descriptor.get("spawn").toString());
            }
        }

        for (PlaceableItemInstance p : instance.getPlaceableItemCache().list()) {
            String item = p.getItemDef().getItemId();

            if (item.startsWith("DUNGEON.GATE.")) {
                String edge = pair(p.getUserDefinedData().getInt(KEY + "room.id"), p.getUserDefinedData().getInt(KEY + "target.room.id"));
                // put returns null only for the first gate seen on an edge, so a second gate on
                // the same edge fails here.
                assertNull(gates.put(edge, item.endsWith(".LOCKED") ? ".LOCKED" : ""), "a second gate on " + edge);
            }
        }

        assertEquals(expected, gates);
        assertTrue(gates.containsValue(".LOCKED"));
        // One distinct origin per room means no two rooms were stamped at the same place.
        assertEquals(generator.getDungeon().roomCount(), origins.size(), "each room keeps its own origin");

        // The second spawn reuses the spawner object and writes under dir/b.
        spawn("b");
        for (String f : new String[] {"terrain.dat", "placeableItemCache.json", "instance.json"}) {
            assertArrayEquals(Files.readAllBytes(new File(dir, "a/instances/12/" + f).toPath()), Files.readAllBytes(new File(dir, "b/instances/12/" + f).toPath()), f);
        }
    }

    @Test
    public void roomFilesAreListedByNameAndSavedUnderTheFirstFreeIndexOfAStarterTile() throws Exception {
        // No setUp has run yet, so there is no room folder to list.
        assertEquals(0, TileBasedDungeonHelper.getRoomDefs().length, "no folder, no files");
        DungeonFixture.setUp(dir);
        Instance starter = DungeonFixture.starterTile(1);
        // Once renamed, the file no longer counts as a room file. Index 2 then holds 3.json, which
        // shows only .json files are listed, in name order.
        assertTrue(new File(dir, "dungeonTiles/1.json").renameTo(new File(dir, "dungeonTiles/9.txt")));
        assertEquals("3.json", TileBasedDungeonHelper.getRoomDefs()[2].getName());
        // Quadrant index 4 is outside 0 to 3.
        assertFalse(TileBasedDungeonHelper.saveTile(4, 1, starter));
        // Instance 2 has no starter-tile property.
        assertFalse(TileBasedDungeonHelper.saveTile(0, 1, new Instance(2, starter.getTerrain(), new JSONObject(), starter.getPlaceableItemCache())));
        // With 0, 2 and 3 taken, the first free index is 1, so saving there fills 0 to 3 and the
        // next free index becomes 4.
        assertTrue(TileBasedDungeonHelper.saveTile(3, TileBasedDungeonHelper.getNextAvailableTileIndex(), starter));
        assertEquals(4, TileBasedDungeonHelper.getNextAvailableTileIndex());
    }

    private TransientInstance spawn(String base) throws Exception {
        JSONObject tiled = DungeonFixture.setUp(new File(dir, base)).getJSONObject("tiled");
        // The spawner is created on the first call only, so both spawns share one object.
        spawner = spawner == null ? new TileBasedDungeonSpawner() : spawner;
        return DungeonFixture.spawn(spawner, tiled, 12);
    }

    private static String pair(int a, int b) {
        // The smaller id comes first, so (5,2) and (2,5) both give "2-5".
        return Math.min(a, b) + "-" + Math.max(a, b);
    }
}
