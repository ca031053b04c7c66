/*
 * Checks DiamondSquare.computeNoise on a 32x32 grid: the output is normalised to 0..1, snapped at
 * the bounds, and repeats exactly for the same Random seed.
 */
package net.elvolin.server.worldgen.procedural.noise;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class DiamondSquareTest {
    @Test
    public void heightsAreNormalisedAndSnappedOutsideTheBounds() {
        // Values below lowerBound 0.2 become 0 and values above upperBound 0.8 become 1; the loop
        // requires all three kinds of value to appear.
        JSONObject args = new JSONObject("{featureSize:8,scale:1.0,lowerBound:0.2,upperBound:0.8}");
        float[] n = new DiamondSquare().computeNoise(new Random(9), 0, null, 32, args);
        boolean zero = false, one = false, mid = false;

        assertEquals(32 * 32, n.length);
        for (float v : n) {
            assertTrue(v == 0 || v == 1 || (v >= 0.2f && v <= 0.8f), "value " + v);
            zero |= v == 0;
            one |= v == 1;
            mid |= v > 0 && v < 1;
        }
        assertTrue(zero && one && mid);
        assertArrayEquals(n, new DiamondSquare().computeNoise(new Random(9), 0, null, 32, args), "same Random, same heights");
    }

    @Test
    public void heightsAllAboveZeroStillSpanZeroToOne() {
        // nextDouble is pushed into the range 0.5 to 1, yet the output must still span exactly 0
        // to 1.
        Random positive = new Random(9) {
            @Override
            public double nextDouble() {
                return 0.5 + super.nextDouble() / 2;
            }
        };
        float[] n = new DiamondSquare().computeNoise(positive, 0, null, 32, new JSONObject("{featureSize:8,scale:1.0,lowerBound:0,upperBound:1}"));
        float min = 1, max = 0;

        for (float v : n) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        assertEquals(0f, min);
        assertEquals(1f, max, 1e-6);
    }
}
