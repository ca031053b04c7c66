/*
 * Runs MetazeldaDungeon.computeNoise on a 40x40 grid of 10x10 rooms and compares the grid with the
 * generated dungeon. Each room's cell is found from its coords relative to the extent bounds. The
 * cell must be open in the middle, closed at the wall corner, and open on a side only where an
 * edge leads that way. The second test compares the plain and eased-corner room generators on the
 * same seed.
 */
package net.elvolin.server.worldgen.procedural.noise.metazelda;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Bounds;
import net.bytten.metazelda.util.Coords;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class MetazeldaDungeonTest {
    private static final String PKG = "net.elvolin.server.worldgen.procedural.noise.metazelda.generator.";
    private static final int SIZE = 40, ROOM = 10;

    private static JSONObject descriptor(String roomGenerator) {
        return new JSONObject("{proceduralConfiguration:{noise:{args:{roomWidth:10,roomHeight:10,wallThickness:4,doorWidth:4,"
                + "generator:{class:'" + PKG + "BaseDungeonGeneratorWrapper',args:{maxKeys:2,maxSwitches:0}},"
                + "roomGenerator:{class:'" + PKG + "room." + roomGenerator + "',args:{boss:'a',intermediaryRooms:[]}}}}}}");
    }

    /**
     * org.json returns the nested object itself, so putting seed into it changes the descriptor
     * that computeNoise also receives.
     */
    private static JSONObject args(JSONObject descriptor) {
        return descriptor.getJSONObject("proceduralConfiguration").getJSONObject("noise").getJSONObject("args");
    }

    @Test
    public void noiseCarvesRoomsAndOneConnectorPerEdgeAndItsSeedRebuildsIt() {
        JSONObject d = descriptor("DefaultRoomGenerator");
        MetazeldaDungeon md = new MetazeldaDungeon();
        float[] grid = md.computeNoise(new Random(5), 0, d, SIZE, args(d));
        IDungeon dungeon = md.getDungeon();
        Bounds b = dungeon.getExtentBounds();

        // computeNoise writes the seed it used into args, which is why the final run with Random
        // 99 rebuilds the same grid.
        assertTrue(args(d).has("seed"));

        for (Room r : dungeon.getRooms()) {
            Coords c = r.getCoords().iterator().next();
            // The grid index is row + column * SIZE, and a room one cell right of the left bound
            // starts at x = 10.
            int x = (c.x - b.left) * ROOM, y = (c.y - b.top) * ROOM;

            assertEquals(1f, grid[(y + 5) + (x + 5) * SIZE]);
            assertEquals(0f, grid[(y + 1) + (x + 1) * SIZE], "the wall stays closed");

            // East wall at mid height, south wall left of the centre: open exactly for an edge.
            assertEquals(hasEdge(dungeon, r, c.x + 1, c.y), grid[(y + 5) + (x + 9) * SIZE] > 0);
            assertEquals(hasEdge(dungeon, r, c.x, c.y + 1), grid[(y + 9) + (x + 4) * SIZE] > 0);
        }

        assertArrayEquals(grid, new MetazeldaDungeon().computeNoise(new Random(99), 0, d, SIZE, args(d)));
    }

    @Test
    public void easedCornersCloseOnlyTheFourInteriorCornersOfEachRoom() {
        JSONObject plain = descriptor("DefaultRoomGenerator");
        args(plain).put("seed", 77L);
        JSONObject eased = descriptor("EasedCornersRoomGenerator");
        args(eased).put("seed", 77L);

        MetazeldaDungeon md = new MetazeldaDungeon();
        // Both args carry seed 77, and the Random is passed as null.
        float[] a = md.computeNoise(null, 0, plain, SIZE, args(plain));
        float[] e = new MetazeldaDungeon().computeNoise(null, 0, eased, SIZE, args(eased));
        int closed = 0;

        for (int i = 0; i < a.length; i++) {
            assertTrue(e[i] <= a[i]);
            // Each tile that is open in plain and closed in eased adds 1 to closed.
            closed += (int) (a[i] - e[i]);
        }

        assertEquals(4 * md.getDungeon().roomCount(), closed);
    }

    /**
     * True when one of r's edges leads to the room whose first coords are (x,y).
     */
    private static boolean hasEdge(IDungeon d, Room r, int x, int y) {
        return r.getEdges().stream().anyMatch(e -> d.get(e.getTargetRoomId()).getCoords().iterator().next().equals(new Coords(x, y)));
    }
}
