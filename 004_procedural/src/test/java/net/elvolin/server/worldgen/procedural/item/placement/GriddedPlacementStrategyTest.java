/*
 * Exercises GriddedPlacementStrategy on a flat 12x12 single-biome terrain. strategy builds it from
 * JSON args, and placed runs placeItems into a fresh cache and returns each item's x,y for
 * comparison as a set. setUp seeds the WorldGenerator Random and installs the bush and oak
 * definitions, and tearDown resets WorldGenerator after each test.
 */
package net.elvolin.server.worldgen.procedural.item.placement;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;


import net.elvolin.math.Point;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class GriddedPlacementStrategyTest {
    private static final int SIZE = 12;

    @BeforeEach
    public void setUp() {
        WorldGenerator.setRandom(new Random(4));
        WorldGenerator.setItemDefinitions(new ItemDefinitions(new JSONArray("[{id:bush,name:Bush},{id:oak,name:Oak,groundingPoint:{x:1,y:3}}]")));
    }

    @AfterEach
    public void tearDown() {
        WorldGenerator.reset();
    }

    /** A flat 12x12 terrain of one biome whose items are the given ids; elevation 1 at the given tile. */
    private static Terrain terrain(String items, Point bump) {
        // Elevation is indexed x * SIZE + y, so the bump at (7,6) sets entry 90.
        byte[] e = new byte[SIZE * SIZE];

        if (bump != null) {
            e[bump.getX() * SIZE + bump.getY()] = 1;
        }

        return new Terrain(0, new short[SIZE * SIZE], e, new byte[SIZE * SIZE], null,
                new JSONObject("{biomes:[{id:0,name:Plain,items:" + items + ",dynamicItems:[bush]}]}"), 1);
    }

    private static GriddedPlacementStrategy strategy(String args) {
        GriddedPlacementStrategy s = new GriddedPlacementStrategy();

        s.init(new JSONObject(args));

        return s;
    }

    private static Set<String> placed(Terrain t, GriddedPlacementStrategy s) {
        PlaceableItemCache cache = new PlaceableItemCache(t);
        Set<String> locations = new HashSet<String>();

        s.placeItems(null, t, cache);
        for (PlaceableItemInstance p : cache.list()) {
            locations.add(p.getLocation().getX() + "," + p.getLocation().getY());
        }

        return locations;
    }

    /**
     * Grid points fall at 0, 4 and 8 on each axis. (0,0) lies in shifted row 0 and shifted column
     * 0 and moves to (2,1); (4,0) lies only in a shifted row and moves to (6,0); (4,4) stays put.
     */
    @Test
    public void alternateRowsAndColumnsAreShiftedByTheOffsets() {
        // Spacing 4: rows y=0 and y=8 are shifted 2 right, columns x=0 and x=8 are shifted 1 down.
        assertEquals(Set.of("2,1", "0,5", "2,9", "6,0", "4,4", "6,8", "10,1", "8,5", "10,9"), placed(terrain("[bush]", null),
                strategy("{spacing:4,horizontalOffset:2,verticalOffset:1,elevationMinimumDistance:0,terrainMinimumDistance:0}")));
    }

    /**
     * With spacing 6 the grid points are (0,0), (0,6), (6,0) and (6,6). Each oak is placed at the
     * point minus its grounding point, for example (6,6) - (1,3) = (5,3), and the bump at (7,6) is
     * within elevationMinimumDistance 1 of (6,6) only.
     */
    @Test
    public void itemsSitOnTheirGroundingPointAndKeepAwayFromElevationChanges() {
        GriddedPlacementStrategy s = strategy("{spacing:6,elevationMinimumDistance:1,terrainMinimumDistance:0}");

        // The oak's grounding point (1,3) lands on the grid points (0,0), (0,6), (6,0) and (6,6).
        assertEquals(Set.of("-1,-3", "-1,3", "5,-3", "5,3"), placed(terrain("[oak]", null), s));
        // A height change one tile from (6,6) cancels that point only.
        assertEquals(Set.of("-1,-3", "-1,3", "5,-3"), placed(terrain("[oak]", new Point(7, 6)), s));
    }

    @Test
    public void placeItemOnlyFillsEmptyGridPointsWithTheDynamicProbability() {
        Terrain t = terrain("[bush]", null);
        PlaceableItemCache cache = new PlaceableItemCache(t);
        // With spacing 10, horizontal offset 5 and probability 1, (5,0) is a grid point of row 0
        // and (3,0) is not.
        GriddedPlacementStrategy always = strategy("{spacing:10,horizontalOffset:5,dynamicPlacementProbability:1}");

        assertNull(always.placeItem(t, cache, new Point(3, 0)), "off the grid");
        assertNotNull(always.placeItem(t, cache, new Point(5, 0)), "offset grid point");
        // The second call for the same point finds it occupied in the same cache.
        assertNull(always.placeItem(t, cache, new Point(5, 0)), "already taken");
        assertNull(strategy("{spacing:10}").placeItem(t, cache, new Point(0, 0)), "probability 0 never places");
    }
}
