/*
 * Round-trips PlanarConstraints through JSON and probes which room coords the result accepts.
 */
package net.elvolin.server.worldgen.procedural.noise.metazelda.constraints;

import static org.junit.jupiter.api.Assertions.*;

import net.bytten.metazelda.util.Coords;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class PlanarConstraintsTest {
    @Test
    public void roundTripsThroughJSONAndBoundsTheGrid() {
        PlanarConstraints c = new PlanarConstraints(6, 4, 30, 3, 1);
        JSONObject json = c.toJSONObject();

        assertEquals(24, json.getInt("maxSpaces"), "space count capped at the grid area");

        // The 1,1,1 values given to the constructor are replaced by fromJSONObject.
        PlanarConstraints read = new PlanarConstraints(1, 1, 1);
        read.fromJSONObject(json);
        assertEquals(json.toString(), read.toJSONObject().toString());

        // For width 6, x = -2 and 3 pass and -3 fails; for height 4, y = -1 and 2 pass and 3
        // fails.
        assertTrue(read.validRoomCoords(new Coords(3, 2)));
        assertTrue(read.validRoomCoords(new Coords(-2, -1)));
        assertFalse(read.validRoomCoords(new Coords(-3, 0)));
        assertFalse(read.validRoomCoords(new Coords(0, 3)));
    }
}
