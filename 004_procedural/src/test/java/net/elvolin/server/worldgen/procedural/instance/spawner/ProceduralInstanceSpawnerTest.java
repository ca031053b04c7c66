package net.elvolin.server.worldgen.procedural.instance.spawner;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import net.elvolin.math.Point;
import net.elvolin.server.worldgen.procedural.DungeonFixture;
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
        FileUtils.writeJSON("instances/7/instance.json", descriptor, true);
        ProceduralInstanceSpawner spawner = new ProceduralInstanceSpawner();
        TransientInstanceCache cache = new TransientInstanceCache();

        TransientInstance instance = spawner.spawnInstance(cache, 7, "cave");
        Point spawn = new Point(FileUtils.getJSONObject("instances/7/instance.json").getJSONObject("spawn"));
        PlaceableItemInstance portal = instance.getPlaceableItemCache().getPlaceableItemReference(0L);

        assertEquals(64, instance.getTerrain().getSize());
        assertEquals(1, instance.getTerrain().getBiomeAt(spawn.x, spawn.y), "spawn on the cave floor");
        assertEquals("PORTAL.LADDER.WOOD", portal.getItemDef().getItemId());
        assertTrue(portal.getLocation().equals(spawn.x, spawn.y - 2), "the portal's arrival tile is the spawn");
        assertTrue(instance.getPlaceableItemCache().list().size() > 1, "the biome items are placed");

        File placeables = new File(dir, "instances/7/placeableItemCache.json");
        assertTrue(placeables.delete());
        assertSame(instance, spawner.spawnInstance(cache, 7, "cave"));
        assertFalse(placeables.exists(), "not generated again");
    }
}
