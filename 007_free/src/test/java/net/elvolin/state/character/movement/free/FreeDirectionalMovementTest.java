/*
 * Tests FreeDirectionalMovement on a character at tile (2,2) of an 8x8 terrain, whose stats proxy
 * answers every call with the given speed. Key codes go to directionalMovementInitiated and
 * directionalMovementCanceled. tick passes elapsed milliseconds to handleDirectionalMovement, and
 * assertAt checks both the tile and the sub-tile offset. The static fixture and helpers are shared
 * with the legacy movement tests, host replaces them for each test, and tearDown clears the queued
 * requests and the world.
 */
package net.elvolin.state.character.movement.free;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.elvolin.command.CommandProperties;
import net.elvolin.math.Point;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.character.Character;
import net.elvolin.state.character.movement.IDirectionalMovement;
import net.elvolin.state.character.stats.ICharacterStats;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.terrain.Terrain;

public class FreeDirectionalMovementTest {
    public static Instance instance;
    public static Character character;
    /**
     * This is the game's own request list, so queued commands can be read and must be cleared
     * after each test.
     */
    public static List<Map.Entry<String, CommandProperties>> queued = State.instance().getGame().requests;

    /** A character at (2,2) of an 8x8 terrain, given to the movement. */
    public static IDirectionalMovement host(IDirectionalMovement movement, double speed) {
        // The 64-entry arrays give the 8x8 grid; tiles start passable, and the tests block tiles
        // explicitly.
        instance = new Instance(1, new Terrain(1, new short[64], new byte[64], new byte[64], null, null, 0), new JSONObject(), null);
        World world = new World(0);
        world.addInstance(instance);
        State.instance().setWorld(world);
        character = new Character(new JSONObject("{instanceId:1,x:2,y:2}"));
        // Every ICharacterStats call returns speed, so whatever stat the movement reads comes back
        // as this value.
        character.setCharacterStats((ICharacterStats) Proxy.newProxyInstance(ICharacterStats.class.getClassLoader(),
                new Class[] {ICharacterStats.class}, (p, m, a) -> speed));
        movement.setCharacter(character);
        return movement;
    }

    public static void tick(IDirectionalMovement movement, long... millis) {
        for (long ms : millis) {
            movement.handleDirectionalMovement(ms);
        }
    }

    public static void assertAt(int x, int y, double sx, double sy) {
        assertTrue(character.getLocation().equals(x, y), "tile " + character.getLocation().getX() + "," + character.getLocation().getY());
        assertEquals(sx, character.getSubTileLocation().getX(), 1e-9);
        assertEquals(sy, character.getSubTileLocation().getY(), 1e-9);
    }

    @AfterEach
    void tearDown() {
        queued.clear();
        State.instance().setWorld(null);
    }

    @Test
    void heldKeyMovesTileByTileAndQueuesEachTransition() {
        IDirectionalMovement m = host(new FreeDirectionalMovement(), 1.0);
        m.directionalMovementInitiated(2);

        // Code 2 moves along +x. At speed 1 each 27 ms tick adds 0.2, so four ticks reach 0.8; no
        // request is queued before a tile is crossed, and the orientation becomes 1.
        tick(m, 27, 27, 27, 27);
        assertAt(2, 2, 0.8, 0);
        assertTrue(queued.isEmpty());
        assertEquals(1, character.getOrientation());

        // The fifth tick passes 1.0, so the character enters tile 3 at offset -0.99, the near side
        // of the new tile, and exactly one MOVE request is queued.
        tick(m, 27);
        assertAt(3, 2, -0.99, 0);
        assertEquals(1, queued.size());
        assertEquals("CORE.COMMAND.PLAYER.MOVE", queued.get(0).getKey());
        assertTrue(((Point) queued.get(0).getValue().get("location")).equals(3, 2));
        assertEquals(true, queued.get(0).getValue().get("tileTransitionOccurred"));
    }

    @Test
    void impassableNeighbourStopsAtThresholdOnEachSide() {
        IDirectionalMovement m = host(new FreeDirectionalMovement(), 1.0);
        instance.setTileImpassable(new Point(3, 2), true);
        instance.setTileImpassable(new Point(2, 1), true);

        m.directionalMovementInitiated(2);
        // With (3,2) blocked, three 54 ms ticks of 0.4 each would reach 1.2, but the offset stops
        // at 0.2. Moving north with code 1 toward the blocked (2,1) likewise stops at -0.2.
        tick(m, 54, 54, 54);
        assertAt(2, 2, 0.2, 0);

        m.directionalMovementInitiated(1);
        tick(m, 54, 54);
        assertAt(2, 2, 0.2, -0.2);
        assertTrue(queued.isEmpty());
    }

    @Test
    void newestKeyWinsAndReleaseReturnsToOlder() {
        IDirectionalMovement m = host(new FreeDirectionalMovement(), 1.0);
        // Code 7 has no effect, so 3, the newest valid key, drives this tick: y grows by 0.2 and
        // findOrientation reports 2.
        m.directionalMovementInitiated(2);
        m.directionalMovementInitiated(3);
        m.directionalMovementInitiated(7);
        tick(m, 27);
        assertAt(2, 2, 0, 0.2);
        assertEquals(2, m.findOrientation());

        // Releasing 3 falls back to the older 2, which moves x by 0.2. Once 2 is released as well,
        // only 7 is held and nothing moves, while the orientation reports 1.
        m.directionalMovementCanceled(3);
        tick(m, 27);
        assertAt(2, 2, 0.2, 0.2);

        m.directionalMovementCanceled(2);
        tick(m, 27);
        assertAt(2, 2, 0.2, 0.2);
        assertEquals(1, m.findOrientation());
    }

    @Test
    void speedScalesStepAndEdgeWraps() {
        IDirectionalMovement m = host(new FreeDirectionalMovement(), 2.0);
        // Code 4 moves along -x; at speed 2 a 27 ms tick moves only 0.1, half the speed-1 step.
        m.directionalMovementInitiated(4);
        tick(m, 27);
        assertAt(2, 2, -0.1, 0);

        // These ticks carry the character west past x = 0, and it reappears at tile 7, the grid's
        // last column.
        tick(m, 243, 540, 540);
        assertAt(7, 2, 0.99, 0);
    }
}
