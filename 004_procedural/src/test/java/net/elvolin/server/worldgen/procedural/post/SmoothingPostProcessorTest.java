/*
 * Checks that SmoothingPostProcessor runs ProceduralWorldGen.smooth once when given no arguments
 * and as many times as its "passes" argument asks, by comparing four identical seeded grids.
 */
package net.elvolin.server.worldgen.procedural.post;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import net.elvolin.server.worldgen.procedural.ProceduralWorldGen;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class SmoothingPostProcessorTest {
    /**
     * The fixed seed makes every call return the same 16x16 grid of cells 0, 1 or 2, so separately
     * built copies start out equal.
     */
    private static float[] grid() {
        float[] g = new float[16 * 16];
        Random r = new Random(3);

        for (int i = 0; i < g.length; i++) {
            g[i] = r.nextInt(3);
        }

        return g;
    }

    @Test
    public void runsSmoothArgsPassesTimesAndOnceWithoutArgs() {
        float[] once = grid(), twice = grid(), noArgs = grid(), viaArgs = grid();

        ProceduralWorldGen.smooth(once, 16);
        ProceduralWorldGen.smooth(twice, 16);
        ProceduralWorldGen.smooth(twice, 16);
        new SmoothingPostProcessor().process(noArgs, 16, null, null);
        new SmoothingPostProcessor().process(viaArgs, 16, null, new JSONObject().put("passes", 2));

        assertArrayEquals(once, noArgs);
        assertArrayEquals(twice, viaArgs);
        // A fresh grid must differ from the smoothed one, so the equalities above cannot pass
        // merely because smooth leaves the array unchanged.
        assertFalse(java.util.Arrays.equals(grid(), once), "the grid is smoothed in place");
    }
}
