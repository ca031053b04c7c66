// Stand-in for the metazelda library's DungeonGenerator: a small replacement that grows a room tree on the constraints' grid, locks edges whose keys lie before them, and marks start, boss and goal; it is not the library's code.
package net.bytten.metazelda.generators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.bytten.metazelda.Dungeon;
import net.bytten.metazelda.Edge;
import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Precond;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.Symbol;
import net.bytten.metazelda.constraints.CountConstraints;
import net.bytten.metazelda.util.Coords;
import net.bytten.metazelda.util.GenerationFailureException;

public class DungeonGenerator {
    private static final int[][] STEPS = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };

    private final long seed;
    private final CountConstraints constraints;
    private boolean generateGoal;
    private boolean bossRoomLocked;
    private IDungeon dungeon;

    public DungeonGenerator(long seed, CountConstraints constraints) {
        this.seed = seed;
        this.constraints = constraints;
    }

    public void setGenerateGoal(boolean b) {
        this.generateGoal = b;
    }

    public void setBossRoomLocked(boolean b) {
        this.bossRoomLocked = b;
    }

    /**
     * Grows a tree of cells from (0,0) until maxSpaces is reached or no valid cell borders it. The
     * start is one end of the tree's longest path; with a goal, the goal is a far leaf and its only
     * neighbour is the boss room. As many tree edges as maxKeys allows are locked (the boss edge
     * with the last key when locked); key s lies in a room other than start, boss and goal whose
     * path from the start crosses only locks of lower keys. Throws GenerationFailureException when
     * the constraints cannot be met.
     */
    public void generate() {
        Random rnd = new Random(seed);
        Map<Coords, List<Coords>> links = grow(rnd);
        int n = links.size();

        if (n < (generateGoal ? 3 : 1)) {
            throw new GenerationFailureException("only " + n + " room(s) fit the constraints");
        }

        List<Coords> first = bfs(links, links.keySet().iterator().next(), new LinkedHashMap<Coords, Coords>());
        Map<Coords, Coords> parentOf = new LinkedHashMap<Coords, Coords>();
        List<Coords> cells = bfs(links, first.get(n - 1), parentOf);

        // Room ids follow the breadth-first order from the start, so a parent's id is smaller.
        int[] parent = new int[n];
        int[] depth = new int[n];

        for (int v = 1; v < n; v++) {
            parent[v] = cells.indexOf(parentOf.get(cells.get(v)));
            depth[v] = depth[parent[v]] + 1;
        }

        int goal = -1;
        int boss = -1;

        if (generateGoal) {
            // The farthest leaf whose parent leads nowhere else; else the farthest leaf.
            goal = n - 1;

            for (int v = n - 1; v > 0; v--) {
                if (links.get(cells.get(v)).size() == 1 && parent[v] != 0 && links.get(cells.get(parent[v])).size() == 2) {
                    goal = v;
                    break;
                }
            }

            boss = parent[goal];
        }

        Coords start = cells.get(0);
        int keys = 0;

        while (keys < n && constraints.allows(start, 1, keys + 1, 0)) {
            keys++;
        }

        boolean bossLock = generateGoal && bossRoomLocked;

        if (bossLock && keys == 0) {
            throw new GenerationFailureException("the boss room is locked but no key is allowed");
        }

        List<Integer> candidates = new ArrayList<Integer>();

        for (int v = 1; v < n; v++) {
            if (v != goal && v != boss) {
                candidates.add(v);
            }
        }

        int[] symbol = new int[n];
        int[] level = new int[n];
        int[] item = new int[n];

        // Up to ten random choices of locked edges per lock count, then one lock fewer.
        for (int locks = Math.min(keys - (bossLock ? 1 : 0), candidates.size()); locks >= 0; locks--) {
            for (int attempt = 0; attempt < 10; attempt++) {
                List<Integer> locked = new ArrayList<Integer>(candidates);
                Collections.shuffle(locked, rnd);
                locked = new ArrayList<Integer>(locked.subList(0, locks));
                Collections.sort(locked);

                if (bossLock) {
                    locked.add(boss);
                }

                if (placeKeys(locked, parent, goal, boss, symbol, level, item, rnd)) {
                    build(cells, parent, depth, goal, boss, symbol, level, item, rnd);
                    return;
                }
            }
        }

        throw new GenerationFailureException("too few rooms to hold the keys");
    }

    public IDungeon getDungeon() {
        return dungeon;
    }

    /**
     * Adds one random bordering cell at a time, linked to the placed cell it borders.
     */
    private Map<Coords, List<Coords>> grow(Random rnd) {
        Map<Coords, List<Coords>> links = new LinkedHashMap<Coords, List<Coords>>();
        Coords origin = new Coords(0, 0);

        if (!constraints.allows(origin, 1, 0, 0)) {
            throw new GenerationFailureException("no room fits at " + origin);
        }

        links.put(origin, new ArrayList<Coords>());

        while (true) {
            List<Coords[]> options = new ArrayList<Coords[]>();

            for (Coords c : links.keySet()) {
                for (int[] step : STEPS) {
                    Coords next = new Coords(c.x + step[0], c.y + step[1]);

                    if (!links.containsKey(next) && constraints.allows(next, links.size() + 1, 0, 0)) {
                        options.add(new Coords[] { c, next });
                    }
                }
            }

            if (options.isEmpty()) {
                return links;
            }

            Coords[] pick = options.get(rnd.nextInt(options.size()));
            links.get(pick[0]).add(pick[1]);
            links.put(pick[1], new ArrayList<Coords>(Collections.singletonList(pick[0])));
        }
    }

    private static List<Coords> bfs(Map<Coords, List<Coords>> links, Coords from, Map<Coords, Coords> parentOf) {
        List<Coords> order = new ArrayList<Coords>(Collections.singletonList(from));
        parentOf.put(from, null);

        for (int i = 0; i < order.size(); i++) {
            for (Coords next : links.get(order.get(i))) {
                if (!parentOf.containsKey(next)) {
                    parentOf.put(next, order.get(i));
                    order.add(next);
                }
            }
        }

        return order;
    }

    /**
     * Locks the edge into each listed room with keys 0, 1, ... in list order, sets the key
     * levels, and puts key s into a random free room of level at most s. False when a key finds
     * no room.
     */
    private static boolean placeKeys(List<Integer> locked, int[] parent, int goal, int boss, int[] symbol, int[] level, int[] item, Random rnd) {
        Arrays.fill(symbol, -1);
        Arrays.fill(item, -1);

        for (int s = 0; s < locked.size(); s++) {
            symbol[locked.get(s)] = s;
        }

        for (int v = 1; v < parent.length; v++) {
            level[v] = Math.max(level[parent[v]], symbol[v] + 1);
        }

        for (int s = 0; s < locked.size(); s++) {
            List<Integer> free = freeRooms(level, s, goal, boss, item);

            if (free.isEmpty()) {
                return false;
            }

            item[free.get(rnd.nextInt(free.size()))] = s;
        }

        return true;
    }

    private static List<Integer> freeRooms(int[] level, int maxLevel, int goal, int boss, int[] item) {
        List<Integer> free = new ArrayList<Integer>();

        for (int v = 1; v < level.length; v++) {
            if (v != goal && v != boss && item[v] < 0 && level[v] <= maxLevel) {
                free.add(v);
            }
        }

        return free;
    }

    /**
     * Makes the rooms (intensity is the depth over the largest depth), one switch room when
     * maxSwitches allows it, and each tree edge on both of its rooms.
     */
    private void build(List<Coords> cells, int[] parent, int[] depth, int goal, int boss, int[] symbol, int[] level, int[] item, Random rnd) {
        int n = cells.size();
        int maxDepth = Math.max(1, depth[n - 1]);
        int switchRoom = -1;

        if (constraints.allows(cells.get(0), 1, 0, 1)) {
            List<Integer> free = freeRooms(level, Integer.MAX_VALUE, goal, boss, item);
            switchRoom = free.isEmpty() ? -1 : free.get(rnd.nextInt(free.size()));
        }

        Dungeon d = new Dungeon();
        Room[] rooms = new Room[n];

        for (int v = 0; v < n; v++) {
            rooms[v] = new Room(v, cells.get(v), new Precond(level[v]));
            rooms[v].setStart(v == 0);
            rooms[v].setGoal(v == goal);
            rooms[v].setBoss(v == boss);
            rooms[v].setSwitch(v == switchRoom);
            rooms[v].setItem(item[v] < 0 ? null : new Symbol(item[v]));
            rooms[v].setIntensity((double) depth[v] / maxDepth);
            d.add(rooms[v]);
        }

        for (int v = 1; v < n; v++) {
            Symbol lock = symbol[v] < 0 ? null : new Symbol(symbol[v]);
            rooms[parent[v]].getEdges().add(new Edge(v, lock));
            rooms[v].getEdges().add(new Edge(parent[v], lock));
        }

        dungeon = d;
    }
}
