/*
 * Tests ProceduralInstanceSpawner on two descriptors from the fixture. The first test spawns a
 * noise-based cave, checks its spawn and portal, and shows that a second call with the same cache
 * returns the cached object without regenerating files. The second test rebuilds the metazelda
 * dungeon from the args stored in the instance and checks its goal chest, boss NPC and gates
 * against that layout. Each test calls DungeonFixture.setUp on its temp folder, and tearDown
 * resets the globals.
 */
package net.elvolin.server.worldgen.procedural.instance.spawner;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bytten.metazelda.Edge;
import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Bounds;
import net.bytten.metazelda.util.Coords;
import net.elvolin.math.Point;
import net.elvolin.server.worldgen.procedural.DungeonFixture;
import net.elvolin.server.worldgen.procedural.noise.metazelda.MetazeldaDungeon;
import net.elvolin.state.character.NonPlayerCharacter;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.TransientInstance;
import net.elvolin.world.instance.TransientInstanceCache;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProceduralInstanceSpawnerTest {
    @TempDir
    File dir;

    @AfterEach
    public void tearDown() {
        DungeonFixture.tearDown();
    }

    @Test
    public void firstEntryWritesTheFilesWithASpawnAndALaterEntryGetsTheCachedInstance() throws Exception {
        JSONObject descriptor = DungeonFixture.setUp(dir).getJSONObject("procedural");
        // The spawner reads the descriptor from instance 7's folder, so it is written first.
        FileUtils.writeJSON("instances/7/instance.json", descriptor, true);
        ProceduralInstanceSpawner spawner = new ProceduralInstanceSpawner();
        TransientInstanceCache cache = new TransientInstanceCache();

        TransientInstance instance = spawner.spawnInstance(cache, 7, "cave");
        // The spawn is read back from the file, which shows the spawner writes it into
        // instance.json.
        Point spawn = new Point(FileUtils.getJSONObject("instances/7/instance.json").getJSONObject("spawn"));
        PlaceableItemInstance portal = instance.getPlaceableItemCache().getPlaceableItemReference(0L);

        assertEquals(64, instance.getTerrain().getSize());
        assertEquals(1, instance.getTerrain().getBiomeAt(spawn.x, spawn.y), "spawn on the cave floor");
        assertEquals("PORTAL.LADDER.WOOD", portal.getItemDef().getItemId());
        // The portal stands two tiles above the spawn, so its arrival tile lands on the spawn.
        assertTrue(portal.getLocation().equals(spawn.x, spawn.y - 2), "the portal's arrival tile is the spawn");
        assertTrue(instance.getPlaceableItemCache().list().size() > 1, "the biome items are placed");

        File placeables = new File(dir, "instances/7/placeableItemCache.json");
        // If the second call generated again, this file would reappear.
        assertTrue(placeables.delete());
        assertSame(instance, spawner.spawnInstance(cache, 7, "cave"));
        assertFalse(placeables.exists(), "not generated again");
    }

    @Test
    public void aMetazeldaDungeonGetsItsGoalItemOneGatePerConnectorAndItsBoss() throws Exception {
        TransientInstance instance = DungeonFixture.spawn(new ProceduralInstanceSpawner(), DungeonFixture.setUp(dir).getJSONObject("metazelda"), 9);
        JSONObject args = instance.getInstanceProperties().getJSONObject("proceduralConfiguration").getJSONObject("noise").getJSONObject("args");
        // Rebuilding with the instance's stored args gives the test its own copy of the room graph
        // to compare against.
        IDungeon dungeon = new MetazeldaDungeon().generateDungeon(48, args).getDungeon();
        Bounds b = dungeon.getExtentBounds();
        List<String> connectors = new ArrayList<String>();
        List<String> gates = new ArrayList<String>();

        for (Room r : dungeon.getRooms()) {
            Coords c = r.getCoords().iterator().next();
            // Rooms are 12-tile cells measured from the dungeon's top-left bound. For example, a
            // room at (left + 2, top + 1) has its centre at (30, 18).
            Point centre = new Point((c.x - b.left) * 12 + 6, (c.y - b.top) * 12 + 6);

            for (Edge e : r.getEdges()) {
                // Each edge is recorded as it is listed by its own room, in the form
                // source>target.
                connectors.add(r.id + ">" + e.getTargetRoomId());
            }

            if (r.isGoal()) {
                assertTrue(instance.getPlaceableItemCache().list().stream().anyMatch(p -> p.getItemDef().getItemId().equals("DUNGEON.GOAL.CHEST")
                        && p.getLocation().equals(centre.getX() - 1, centre.getY() - 1)), "the chest stands on the goal room's centre");
            }

            if (r.isBoss()) {
                List<NonPlayerCharacter> there = new ArrayList<NonPlayerCharacter>();
                instance.getNpcCache().npcs.stream().filter(n -> n.getLocation().equals(centre.getX(), centre.getY())).forEach(there::add);
                assertEquals(1, there.size());
                assertTrue(there.get(0).getName().matches("[abc]"), there.get(0).getName());
            }
        }

        for (PlaceableItemInstance p : instance.getPlaceableItemCache().list()) {
            if (p.getItemDef().getItemId().equals("FENCE.STONE.GATE")) {
                // Each gate stores its source and target room ids in its user data.
                gates.add(p.getUserDefinedData().getInt("net.elvolin.server.worldgen.procedural.source.room.id") + ">"
                        + p.getUserDefinedData().getInt("net.elvolin.server.worldgen.procedural.target.room.id"));
                assertEquals(1, instance.getTerrain().getBiomeAt(p.getLocation().getX(), p.getLocation().getY()), "the gate stands in the carved opening");
            }
        }

        // Both lists are sorted so they compare as multisets, which requires exactly one gate for
        // each listed connector.
        connectors.sort(null);
        gates.sort(null);
        assertEquals(connectors, gates);
    }
}
