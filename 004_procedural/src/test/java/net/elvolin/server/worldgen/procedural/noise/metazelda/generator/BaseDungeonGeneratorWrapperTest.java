/*
 * Tests metazelda's DungeonGenerator under PlanarConstraints and through
 * BaseDungeonGeneratorWrapper. It covers main's printed output, invariants over 40 seeds, equal
 * dungeons for equal seeds and after a JSON round trip, and failure on constraints that cannot be
 * met. generate runs the generator with the goal room and the locked boss switched on or off
 * together. describe turns a dungeon into a comparable string, reachable replays key collection
 * from the start, and runMain captures standard output.
 */
package net.elvolin.server.worldgen.procedural.noise.metazelda.generator;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.bytten.metazelda.Edge;
import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.Symbol;
import net.bytten.metazelda.generators.DungeonGenerator;
import net.bytten.metazelda.util.Coords;
import net.bytten.metazelda.util.GenerationFailureException;
import net.elvolin.server.worldgen.procedural.noise.metazelda.constraints.PlanarConstraints;
import net.elvolin.server.worldgen.procedural.noise.metazelda.generator.room.DefaultRoomGenerator;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class BaseDungeonGeneratorWrapperTest {
    @Test
    public void mainPrintsRoomListAndMapAndTwoRunsDiffer() throws Exception {
        String out = runMain();
        // The room list and the map are split at the first run of two blank lines. Each room line
        // has an id, single-digit coords, an item that is null or one capital letter, an integer
        // and a decimal number.
        String[] parts = out.split("\\R\\R\\R", 2);

        for (String line : parts[0].split("\\R")) {
            assertTrue(line.matches("\\d+ \\[\\(-?\\d,-?\\d\\)\\] (null|[A-Z]) \\d+ [0-9.E-]+"), line);
        }

        // With whitespace removed, the map has 64 characters, containing exactly one S, one & and
        // one *.
        String map = parts[1].replaceAll("\\s+", "");
        assertEquals(64, map.length());
        assertEquals(1, map.chars().filter(c -> c == 'S').count());
        assertEquals(1, map.chars().filter(c -> c == '&').count());
        assertEquals(1, map.chars().filter(c -> c == '*').count());

        Thread.sleep(5);
        assertNotEquals(out, runMain());
    }

    @Test
    public void generatorKeepsConstraintsAndEveryRoomIsReachableWithKeysBeforeLocks() {
        for (long seed = 1; seed <= 40; seed++) {
            IDungeon d = generate(seed, new PlanarConstraints(6, 5, 20, 3, 1), true);
            Set<Coords> cells = new HashSet<Coords>();
            Set<Symbol> locks = new HashSet<Symbol>();
            int starts = 0, switches = 0;

            assertTrue(d.roomCount() <= 20 && d.roomCount() >= 3);

            for (Room r : d.getRooms()) {
                Coords c = r.getCoords().iterator().next();
                assertTrue(c.x > -3 && c.x <= 3 && c.y > -2 && c.y <= 2, c.toString());
                assertTrue(cells.add(c));
                assertTrue(r.getIntensity() >= 0 && r.getIntensity() <= 1);
                starts += r.isStart() ? 1 : 0;
                switches += r.isSwitch() ? 1 : 0;

                for (Edge e : r.getEdges()) {
                    Room t = d.get(e.getTargetRoomId());
                    assertNotNull(c.getDirectionTo(t.getCoords().iterator().next()));
                    // Every edge must point to an adjacent cell and have a reverse edge that is
                    // locked exactly when this one is.
                    assertTrue(t.getEdges().stream().anyMatch(b -> b.getTargetRoomId() == r.id && e.hasSymbol() == b.hasSymbol()));

                    if (e.hasSymbol()) {
                        locks.add(e.getSymbol());
                    }
                }

                // The goal hangs off the boss room by its only edge, and the boss room has at
                // least one locked edge to a room other than the goal.
                if (r.isGoal()) {
                    assertEquals(1, r.getEdges().size());
                    assertTrue(d.get(r.getEdges().get(0).getTargetRoomId()).isBoss());
                }

                if (r.isBoss()) {
                    assertTrue(r.getEdges().stream().anyMatch(e -> e.hasSymbol() && !d.get(e.getTargetRoomId()).isGoal()));
                }
            }

            assertEquals(1, starts);
            assertTrue(switches <= 1);
            assertTrue(locks.size() >= 1 && locks.size() <= 3);
            // Every room must be reachable when keys are collected before their locks are crossed.
            assertEquals(d.roomCount(), reachable(d), "seed " + seed);
        }
    }

    @Test
    public void sameSeedSameDungeon() {
        // describe serves as the dungeon's fingerprint, so equal strings mean equal rooms, items,
        // key levels and edges.
        String first = describe(generate(42, new PlanarConstraints(8, 8, 40, 4, 1), true));

        assertEquals(first, describe(generate(42, new PlanarConstraints(8, 8, 40, 4, 1), true)));
        assertNotEquals(first, describe(generate(43, new PlanarConstraints(8, 8, 40, 4, 1), true)));
    }

    @Test
    public void aWrapperReadFromItsJsonRebuildsTheSameDungeon() {
        DefaultRoomGenerator rooms = new DefaultRoomGenerator();
        rooms.init(new JSONObject("{boss:'a',intermediaryRooms:[]}"));
        BaseDungeonGeneratorWrapper w = new BaseDungeonGeneratorWrapper(new JSONObject("{maxKeys:2,maxSwitches:0}"));
        w.setRoomGenerator(rooms);
        w.generate(7L, 40, 10, 10, 4, 4);

        // back is built from w's JSON and reloaded from it with the same room generator; its
        // dungeon must describe the same as w's.
        BaseDungeonGeneratorWrapper back = new BaseDungeonGeneratorWrapper(w.toJSONObject());
        back.setRoomGenerator(rooms);
        back.fromJSONObject(w.toJSONObject());
        assertEquals(describe(w.getDungeon()), describe(back.getDungeon()));
    }

    @Test
    public void constraintsThatCannotBeMetFail() {
        // A 1x1 grid, only 2 or 3 spaces with goal and locked boss, or 0 as the fourth argument
        // with goal and locked boss must each throw GenerationFailureException.
        assertThrows(GenerationFailureException.class, () -> generate(1, new PlanarConstraints(1, 1, 5, 1, 0), false));
        assertThrows(GenerationFailureException.class, () -> generate(1, new PlanarConstraints(4, 4, 2, 1, 0), true));
        assertThrows(GenerationFailureException.class, () -> generate(1, new PlanarConstraints(4, 4, 10, 0, 0), true));
        assertThrows(GenerationFailureException.class, () -> generate(1, new PlanarConstraints(4, 4, 3, 1, 0), true));
    }

    private static IDungeon generate(long seed, PlanarConstraints c, boolean goalAndLockedBoss) {
        DungeonGenerator gen = new DungeonGenerator(seed, c);
        gen.setGenerateGoal(goalAndLockedBoss);
        gen.setBossRoomLocked(goalAndLockedBoss);
        gen.generate();
        return gen.getDungeon();
    }

    /** Rooms reached from the start through open edges and edges whose key was picked up. */
    private static int reachable(IDungeon d) {
        // Repeats a walk from the start rooms until a pass neither reaches a new room nor picks up
        // a new item. Each pass crosses an edge only if it is unlocked or its symbol has been
        // collected. So a pass that collects key A can cross A-locked edges later in the same
        // pass, or in the next one at the latest.
        Set<Integer> seen = new HashSet<Integer>();
        Set<Symbol> keys = new HashSet<Symbol>();
        boolean grew = true;

        while (grew) {
            grew = false;
            Deque<Room> todo = new ArrayDeque<Room>();
            d.getRooms().stream().filter(Room::isStart).forEach(todo::add);
            Set<Integer> visited = new HashSet<Integer>();

            while (!todo.isEmpty()) {
                Room r = todo.pop();

                if (visited.add(r.id)) {
                    // The non-short-circuit | records the room's item even when the room itself is
                    // also new.
                    grew |= seen.add(r.id) | (r.getItem() != null && keys.add(r.getItem()));

                    for (Edge e : r.getEdges()) {
                        if (!e.hasSymbol() || keys.contains(e.getSymbol())) {
                            todo.push(d.get(e.getTargetRoomId()));
                        }
                    }
                }
            }
        }

        return seen.size();
    }

    private static String describe(IDungeon d) {
        StringBuilder sb = new StringBuilder();

        for (Room r : d.getRooms()) {
            // Appends the id, coords, item and key level of each room, then every edge's target
            // and symbol, in room order.
            sb.append(r.id).append(r.getCoords()).append(r.getItem()).append(r.getPrecond().getKeyLevel());

            for (Edge e : r.getEdges()) {
                sb.append(' ').append(e.getTargetRoomId()).append(e.getSymbol());
            }
        }

        return sb.toString();
    }

    /**
     * Swaps System.out for a buffer and restores it in finally, even if main throws.
     */
    private static String runMain() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));

        try {
            BaseDungeonGeneratorWrapper.main(new String[0]);
        } finally {
            System.setOut(old);
        }

        return buf.toString();
    }
}
