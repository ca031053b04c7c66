package net.elvolin.server.worldgen.procedural.noise;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class DiamondSquareTest {
    @Test
    public void heightsAreNormalisedAndSnappedOutsideTheBounds() {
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
}
