/*
 * Runs ProceduralWorldGen end to end and through its static helpers. generate copies the sample
 * world into its own temp folder and rewrites the seed line of world.cfg. It then points FileUtils
 * at that folder and runs main, so the tests can compare the output files byte for byte across
 * seeds. The other tests check posterizeAndSmooth, upscale and createTerrain against small
 * hand-built grids. The FileUtils base path is global and is reset after each test.
 */
package net.elvolin.server.worldgen.procedural;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.elvolin.util.FileUtils;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProceduralWorldGenTest {
    @TempDir
    Path tmp;

    @AfterEach
    public void resetBasePath() {
        // generate and the failure test both move the base path, so it is restored here for the
        // tests that run after them.
        FileUtils.setBaseFilePath(System.getProperty("user.dir"));
    }

    private Path generate(String name, String seed) throws Exception {
        Path world = SampleWorld.copyTo(Files.createDirectory(tmp.resolve(name)));
        Path cfg = world.resolve("world.cfg");

        // The (?m) flag makes ^ and $ match at each line, so only the seed= line changes and the
        // rest of world.cfg is kept.
        Files.writeString(cfg, Files.readString(cfg).replaceAll("(?m)^seed=.*$", "seed=" + seed));
        FileUtils.setBaseFilePath(world.toString());
        ProceduralWorldGen.main(new String[0]);

        return world;
    }

    @Test
    public void mainWritesTheInstanceFilesAndTheSameSeedGivesTheSameWorld() throws Exception {
        // a and b share seed 42 to show the output is deterministic, and c uses 43 to show the
        // seed matters.
        Path a = generate("a", "42");
        Path b = generate("b", "42");
        Path c = generate("c", "43");
        String[] files = {"instances/0/terrain.dat", "instances/0/placeableItemCache.json", "instances/0/instance.json",
                "etc/politics.json", "elevation.png", "terrain.png"};

        for (String f : files) {
            assertArrayEquals(Files.readAllBytes(a.resolve(f)), Files.readAllBytes(b.resolve(f)), f);
        }
        // Only terrain.dat is checked for a difference between seed 42 and seed 43.
        assertFalse(Arrays.equals(Files.readAllBytes(a.resolve(files[0])), Files.readAllBytes(c.resolve(files[0]))));

        JSONObject spawn = new JSONObject(Files.readString(a.resolve(files[2]))).getJSONObject("spawn");
        JSONArray placeables = new JSONObject(Files.readString(a.resolve(files[1]))).getJSONArray("placeables");
        // The return portal is expected to be the first placeable in the cache.
        JSONObject portal = placeables.getJSONObject(0).getJSONObject("location");

        assertEquals("returnPortal", placeables.getJSONObject(0).getString("itemDef"));
        // The portal is moved so that its arrival tile (1,2) lands on the spawn.
        assertEquals(spawn.getInt("x") - 1, portal.getInt("x"));
        assertEquals(spawn.getInt("y") - 2, portal.getInt("y"));
        assertTrue(placeables.length() > 10);

        // terrain.dat ends with the biome ids of the 128x128 tiles.
        byte[] terrain = Files.readAllBytes(a.resolve(files[0]));
        // The biome block is the trailing 128 × 128 bytes, indexed x + y × 128. For example, a
        // spawn at (10,3) reads the byte at biomes + 394.
        int biomes = terrain.length - 128 * 128, spawnBiome = terrain[biomes + spawn.getInt("x") + spawn.getInt("y") * 128];
        Set<Byte> ids = new HashSet<Byte>();

        for (int i = biomes; i < terrain.length; i++) {
            ids.add(terrain[i]);
        }
        assertTrue(spawnBiome == 1 || spawnBiome == 2, "spawns only in the configured biomes");
        // The multi-biome entry splits its elevation rank between meadow (2) and forest (3).
        assertTrue(ids.contains((byte) 2) && ids.contains((byte) 3));
    }

    @Test
    public void aFailedGenerationIsLoggedWithItsCause() throws Exception {
        Path world = SampleWorld.copyTo(Files.createDirectory(tmp.resolve("bad")));
        // Records are captured at the class logger, and only SEVERE ones are kept.
        Logger log = Logger.getLogger(ProceduralWorldGen.class.getName());
        List<LogRecord> severe = new ArrayList<LogRecord>();
        Handler handler = new Handler() {
            public void publish(LogRecord r) {
                if (r.getLevel() == Level.SEVERE) severe.add(r);
            }
            public void flush() {}
            public void close() {}
        };

        // Without instance.json the run must fail. It should log one SEVERE record that carries
        // the exception and write no terrain.dat.
        Files.delete(world.resolve("instances/0/instance.json"));
        FileUtils.setBaseFilePath(world.toString());
        log.addHandler(handler);
        try {
            ProceduralWorldGen.main(new String[0]);
        } finally {
            // The handler is removed in finally so it does not keep collecting for later tests if
            // main throws.
            log.removeHandler(handler);
        }

        assertEquals(1, severe.size());
        assertNotNull(severe.get(0).getThrown());
        assertFalse(Files.exists(world.resolve("instances/0/terrain.dat")));
    }

    @Test
    public void posterizeQuantizesIntoANewArrayAndUpscaleDoublesEachSide() {
        float[] raw = {0.1f, 0.3f, 0.6f, 0.99f};
        // With 4 levels each value drops to the step below it: 0.1 → 0, 0.3 → 0.25, 0.6 → 0.5 and
        // 0.99 → 0.75. The last argument matches the grid side: 2 here for 4 values, 64 below for
        // 4096.
        float[] p = ProceduralWorldGen.posterizeAndSmooth(raw, 4, 0, 2);

        assertArrayEquals(new float[] {0f, 0.25f, 0.5f, 0.75f}, p);
        // The input is left untouched, which shows the result is a new array.
        assertEquals(0.1f, raw[0]);

        float[] up = ProceduralWorldGen.upscale(new float[] {1, 2, 3, 4}, 2);

        // Each value becomes a 2 × 2 block, so the first output row is 1,1,2,2 and the third
        // starts with 3,3.
        assertArrayEquals(new float[] {1, 1, 2, 2, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 4, 4}, up);
        assertEquals(64 * 64, ProceduralWorldGen.posterizeAndSmooth(new float[64 * 64], 5, 3, 64).length);
    }

    private static JSONObject worldDef(String elevationsToBiomes) {
        // org.json accepts the unquoted keys. Biome 0 is stepped, biome 1 is unstepped and biome 2
        // has a fixed elevation of 7.
        return new JSONObject("{biomes:[{id:0,elevationSteps:true},{id:1},{id:2,fixedElevation:7}],"
                + "proceduralConfiguration:{elevationsToBiomes:" + elevationsToBiomes + "}}");
    }

    /** Four vertical bands of 8 columns, holding the levels 0, .25, .5 and .75 from left to right. */
    private static float[] bands() {
        float[] e = new float[32 * 32];

        for (int i = 0; i < e.length; i++) {
            // Band = (i / 32) / 8, giving 0 to 3. For example, i = 300 gives 9 / 8 = 1, so the
            // level is 0.25.
            e[i] = (i / 32) / 8 * 0.25f;
        }

        return e;
    }

    @Test
    public void elevationRanksMapToSteppedOrFixedHeights() {
        // Ranks 0 and 1 are stepped (heights 0, 1), rank 2 is unstepped and takes the current
        // counter (2) and rank 3 is stepped again (2).
        Terrain t = ProceduralWorldGen.createTerrain(0, worldDef("[{elevations:[0,1],biomes:[0]},{elevations:[2],biomes:[1]},{elevations:[3],biomes:[0]}]"),
                bands(), null, "overWorld", new Random(1), 1, 32, false);

        // There is one sample per band, at x = 4, 12, 20 and 28 on row 9.
        assertArrayEquals(new int[] {0, 1, 2, 2}, new int[] {t.getElevationAt(4, 9), t.getElevationAt(12, 9), t.getElevationAt(20, 9), t.getElevationAt(28, 9)});
        assertEquals(1, t.getBiomeAt(20, 9));

        // A biome with a fixed elevation gives all its ranks that height; the first entry naming a rank wins.
        t = ProceduralWorldGen.createTerrain(0, worldDef("[{elevations:[0,1,2,3],biomes:[2]},{elevations:[0],biomes:[0]}]"),
                bands(), null, "overWorld", new Random(1), 1, 32, false);

        // x = 12 is rank 1, which the first entry gives to fixed-elevation biome 2.
        assertEquals(7, t.getElevationAt(12, 9));
        // Rank 0 is named by both entries, and the earlier entry's biome 2 wins.
        assertEquals(2, t.getBiomeAt(4, 9));

        // A rank that no entry names fails the whole terrain.
        assertThrows(RuntimeException.class, () -> ProceduralWorldGen.createTerrain(0, worldDef("[{elevations:[0,1,2],biomes:[0]}]"),
                bands(), null, "overWorld", new Random(1), 1, 32, false));
    }
}
