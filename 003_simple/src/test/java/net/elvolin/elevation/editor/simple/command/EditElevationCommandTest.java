/*
 * Drives the GM elevation edit on a 32x32 terrain whose tile at (x, y) holds (x + y) % 4, with one
 * GM account seeing chunks 0 and 1 and one player seeing chunk 2. The tests check which tiles
 * change, that an edited area wraps around the terrain edges, that non-GM and truncated requests
 * are ignored, and which chunk updates each connection receives.
 */
package net.elvolin.elevation.editor.simple.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.elvolin.command.CommandRequest;
import net.elvolin.elevation.editor.simple.TerrainElevation;
import net.elvolin.state.Account;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.terrain.Terrain;

class EditElevationCommandTest {
    private static final int SIZE = 32;
    private byte[] elevation;
    private Account gm;
    private Account pl;

    @BeforeEach
    void setUp() {
        // 32x32 tiles in four 16x16 chunks; elevation (x + y) % 4
        elevation = new byte[SIZE * SIZE];
        for (int i = 0; i < elevation.length; i++) {
            // The formula is symmetric, so it gives the same value whether index i is read as x *
            // SIZE + y or as y * SIZE + x.
            elevation[i] = (byte) ((i % SIZE + i / SIZE) % 4);
        }
        World world = new World(0);
        world.addInstance(new Instance(1, new Terrain(1, new short[SIZE * SIZE], elevation, new byte[SIZE * SIZE], null, null, 0), new JSONObject(), null));
        State.instance().setWorld(world);
        gm = join("gm", "[0,1]");
        gm.getEditingLocation().set(10, 10);
        pl = join("pl", "[2]");
        // Only the gm account becomes a GM, which is what the command requires before it edits
        // anything.
        State.instance().setGm("gm", true);
    }

    @AfterEach
    void tearDown() {
        // State is a shared singleton, so the characters, the GM flag and the world are all undone
        // after each test.
        State.instance().removeCharacter(gm.getActiveCharacter());
        State.instance().removeCharacter(pl.getActiveCharacter());
        State.instance().setGm("gm", false);
        State.instance().setWorld(null);
    }

    private Account join(String name, String chunks) {
        Account a = new Account(name, 20, 20);
        // The visibleChunks lists are what make the two connections receive different updates
        // below.
        a.setActiveCharacter(new PlayerCharacter(new JSONObject("{name:" + name + ",instanceId:1,visibleChunks:" + chunks + "}"), a));
        State.instance().addCharacter(a.getActiveCharacter());
        return a;
    }

    private static byte[] request(int e, int x, int y, int w, int h) {
        // Seven bytes: target elevation, x and y as shorts, then width and height as single bytes.
        return ByteBuffer.allocate(7).put((byte) e).putShort((short) x).putShort((short) y).put((byte) w).put((byte) h).array();
    }

    private static int count(byte[] message) {
        // Reads the second short of a message, its chunk count.
        return ByteBuffer.wrap(message).getShort(2);
    }

    @Test
    void gmRequestEditsWrappedAreaAndSendsVisibleChunks() {
        byte[] expected = elevation.clone();
        // x, y = 10 - 10 - 4 = -4: columns 28..31, 0, 1 and rows 28..30, wrapped; target 2
        for (int[] p : new int[][] {{1, 28}, {29, 28}, {31, 28}, {0, 29}, {28, 29}, {30, 29}, {1, 30}, {29, 30}, {31, 30}}) {
            // Only tiles one step from 2, holding 1 or 3, change: in row 28, column 28 holds 0 and
            // stays, column 29 holds 1 and becomes 2, and column 30 already holds 2.
            expected[p[0] * SIZE + p[1]] = 2;
        }

        new EditElevationCommand().handle(new CommandRequest(gm.getConnection(), request(2, -4, -4, 6, 3)));

        assertArrayEquals(expected, elevation);
        // short 0, short count, per chunk id + 256 tiles of 4 bytes, update mode byte
        List<byte[]> gmMessages = gm.getConnection().messages;
        List<byte[]> plMessages = pl.getConnection().messages;
        assertEquals(1, gmMessages.size());
        assertEquals(2, count(gmMessages.get(0)));
        // Two chunks of 1028 bytes after the 4-byte header, plus the mode byte: 4 + 2056 + 1 =
        // 2061.
        assertEquals(4 + 2 * 1028 + 1, gmMessages.get(0).length);
        assertEquals(1, plMessages.size());
        assertEquals(1, count(plMessages.get(0)));
        // The mode byte follows the player's single chunk, at offset 4 + 1028.
        assertEquals(Terrain.CHUNK_UPDATE_MODE_NO_PI, plMessages.get(0)[4 + 1028]);
    }

    @Test
    void requestFromNonGmOrCutShortChangesNothing() {
        byte[] before = elevation.clone();

        new EditElevationCommand().handle(new CommandRequest(pl.getConnection(), request(2, -4, -4, 6, 3)));
        // Cut to 5 bytes, the request lacks its width and height and is dropped.
        new EditElevationCommand().handle(new CommandRequest(gm.getConnection(), Arrays.copyOf(request(2, 0, 0, 2, 2), 5)));

        assertArrayEquals(before, elevation);
        assertTrue(gm.getConnection().messages.isEmpty());
        assertTrue(pl.getConnection().messages.isEmpty());
    }

    @Test
    void onlyOneStepTilesChangeAndRefreshReachesTwoRowsBelow() {
        // (8,12) holds 0: target 2 is two steps away; target 1 is one step away
        Set unchanged = TerrainElevation.updateElevation(gm, 8, 12, (byte) 2);
        assertEquals(0, elevation[8 * SIZE + 12]);
        assertEquals(Set.of(0), unchanged);

        // (8 + 13) % 4 = 1 is one step from 2, so this tile changes and chunk 2 is returned as
        // well.
        assertEquals(Set.of(0, 2), TerrainElevation.updateElevation(gm, 8, 13, (byte) 2));
        assertEquals(2, elevation[8 * SIZE + 13]);
    }

    @Test
    void characterSeeingNoUpdatedChunkGetsCountZero() {
        // Tile (10, 10) holds 0 and target 1 is one step away, so it changes.
        new EditElevationCommand().handle(new CommandRequest(gm.getConnection(), request(1, 10, 10, 1, 1)));

        assertEquals(1, elevation[10 * SIZE + 10]);
        assertEquals(1, count(gm.getConnection().messages.get(0)));
        assertEquals(0, count(pl.getConnection().messages.get(0)));
        // With no chunks, the player's message holds only the 4-byte header and the mode byte.
        assertEquals(5, pl.getConnection().messages.get(0).length);
    }
}
