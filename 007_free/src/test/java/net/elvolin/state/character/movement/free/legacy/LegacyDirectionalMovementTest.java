/*
 * Tests the non-interpolated and uncoupled free-movement classes with the fixture and helpers of
 * FreeDirectionalMovementTest. Both combine two held keys into a diagonal, both are held back by
 * impassable tiles, and a newer opposite key reverses them. The non-interpolated one queues a
 * request on every tick, while the uncoupled one queues only on tile transitions. tearDown clears
 * the shared request list and world, since that fixture is static.
 */
package net.elvolin.state.character.movement.free.legacy;

import static net.elvolin.state.character.movement.free.FreeDirectionalMovementTest.assertAt;
import static net.elvolin.state.character.movement.free.FreeDirectionalMovementTest.host;
import static net.elvolin.state.character.movement.free.FreeDirectionalMovementTest.instance;
import static net.elvolin.state.character.movement.free.FreeDirectionalMovementTest.queued;
import static net.elvolin.state.character.movement.free.FreeDirectionalMovementTest.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.elvolin.math.Point;
import net.elvolin.state.State;
import net.elvolin.state.character.movement.IDirectionalMovement;

class LegacyDirectionalMovementTest {
    @AfterEach
    void tearDown() {
        queued.clear();
        State.instance().setWorld(null);
    }

    @Test
    void nonInterpolatedMovesDiagonallyAndQueuesEveryTick() {
        IDirectionalMovement m = host(new FreeNonInterpolatedDirectionalMovement(), 2.0);
        m.directionalMovementInitiated(1);
        m.directionalMovementInitiated(2);
        // Codes 1 and 2 together move diagonally. Three 45 ms ticks at speed 2 cross into (3,1),
        // queuing three requests of which only the third marks a transition.
        tick(m, 45, 45, 45);

        assertAt(3, 1, -0.99, 0.99);
        assertEquals(0, m.findOrientation());
        assertEquals(3, queued.size());
        assertEquals(true, queued.get(2).getValue().get("tileTransitionOccurred"));
        assertEquals(false, queued.get(1).getValue().get("tileTransitionOccurred"));
    }

    @Test
    void uncoupledMovesDiagonallyAndQueuesTransitionsOnly() {
        IDirectionalMovement m = host(new FreeUncoupledDirectionalMovement(), 1.0);
        m.directionalMovementInitiated(3);
        m.directionalMovementInitiated(4);
        // Codes 3 and 4 take the opposite diagonal to (1,3), and only the crossing tick queues a
        // request.
        tick(m, 50, 50, 50);

        assertAt(1, 3, 0.99, -0.99);
        assertEquals(2, m.findOrientation());
        assertEquals(1, queued.size());
    }

    @Test
    void impassableTilesHoldTheCharacterBack() {
        IDirectionalMovement m = host(new FreeNonInterpolatedDirectionalMovement(), 1.0);
        instance.setTileImpassable(new Point(3, 2), true);
        m.directionalMovementInitiated(2);
        tick(m, 45, 45);
        // Against the blocked (3,2), two 45 ms ticks leave the offset at one third of a tile.
        assertAt(2, 2, 1 / 3.0, 0);

        // host builds a fresh instance, so only (3,1) is blocked from here on; the diagonal toward
        // it does not move at all, and no transition is queued.
        IDirectionalMovement u = host(new FreeUncoupledDirectionalMovement(), 1.0);
        instance.setTileImpassable(new Point(3, 1), true);
        u.directionalMovementInitiated(1);
        u.directionalMovementInitiated(2);
        tick(u, 135);
        assertAt(2, 2, 0, 0);
        assertTrue(queued.stream().noneMatch(r -> Boolean.TRUE.equals(r.getValue().get("tileTransitionOccurred"))));
    }

    @Test
    void southClearsHeldNorthAndUnknownCodesAreIgnored() {
        // The cast reaches toBytes and DIRECTION_BIT_SOUTH. South after north clears north, and
        // codes 0 and 9 change nothing, so byte 0 holds only the south bit.
        FreeUncoupledDirectionalMovement m = (FreeUncoupledDirectionalMovement) host(new FreeUncoupledDirectionalMovement(), 1.0);
        m.directionalMovementInitiated(1);
        m.directionalMovementInitiated(3);
        m.directionalMovementInitiated(0);
        m.directionalMovementInitiated(9);
        assertEquals(FreeUncoupledDirectionalMovement.DIRECTION_BIT_SOUTH, m.toBytes()[0]);

        m.directionalMovementCanceled(3);
        assertTrue(!m.isDirectionallyMoving());
    }

    @Test
    void heldKeyCrossesTileAfterTile() {
        IDirectionalMovement m = host(new FreeNonInterpolatedDirectionalMovement(), 1.0);
        m.directionalMovementInitiated(2);
        // Fifteen 27 ms ticks cross two tile borders and end at the near side of tile 4.
        for (int i = 0; i < 15; i++) {
            tick(m, 27);
        }
        assertAt(4, 2, -0.99, 0);
    }

    @Test
    void eastPressedWhileWestHeldReverses() {
        // For both classes, code 2 (+x) pressed while 4 (-x) is held takes over, and 135 ms from a
        // fresh host lands in tile 3.
        for (IDirectionalMovement m : new IDirectionalMovement[] {new FreeNonInterpolatedDirectionalMovement(), new FreeUncoupledDirectionalMovement()}) {
            host(m, 1.0);
            m.directionalMovementInitiated(4);
            m.directionalMovementInitiated(2);
            tick(m, 135);
            assertAt(3, 2, -0.99, 0);
        }
    }
}
