/*
 * Tests how DefaultRoomGenerator picks a boss NPC and an intermediary room by intensity. setUp
 * installs a World with five item definitions, seeds WorldGenerator's Random, and configures three
 * boss names plus two intermediary rooms. The first gives TORCH and a skeleton from intensity 0.6,
 * the second BARREL from 0.3. Each test starts with an empty Instance, and tearDown clears the
 * world and the Random from the shared singletons.
 */
package net.elvolin.server.worldgen.procedural.noise.metazelda.generator.room;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.bytten.metazelda.Edge;
import net.bytten.metazelda.Precond;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Coords;
import net.bytten.metazelda.util.Direction;
import net.elvolin.math.Rect;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.character.NonPlayerCharacter;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.instance.Instance;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DefaultRoomGeneratorTest {
    /**
     * The generated NPC and items are expected at 18,30, which is 6 past this rect's 12 and 24.
     */
    private static final Rect RECT = new Rect(12, 24, 12, 12);

    private DefaultRoomGenerator gen;
    private Instance instance;

    @BeforeEach
    public void setUp() {
        World world = new World(1);
        world.setItemDefinitions(new ItemDefinitions(new JSONArray("[{id:CHEST,groundingPoint:{x:1,y:2}},{id:FENCE.STONE},{id:FENCE.STONE.GATE},{id:TORCH},{id:BARREL}]")));
        State.instance().setWorld(world);
        WorldGenerator.setRandom(new Random(3));

        gen = new DefaultRoomGenerator();
        gen.init(new JSONObject("{goal:CHEST,boss:'a|b|c',intermediaryRooms:["
                + "{class:net.elvolin.server.worldgen.procedural.room.BaseIntermediaryRoom,args:{intensityThreshold:0.6,items:[TORCH],npcs:[skeleton]}},"
                + "{class:net.elvolin.server.worldgen.procedural.room.BaseIntermediaryRoom,args:{intensityThreshold:0.3,items:[BARREL]}}]}"));
        instance = new Instance(1, null, new JSONObject(), new PlaceableItemCache(null));
    }

    @AfterEach
    public void tearDown() {
        State.instance().setWorld(null);
        WorldGenerator.setRandom(null);
    }

    @Test
    public void oneBossIsChosenAndKept() {
        // Generating twice for the same boss room must spawn two NPCs with the same name from a, b
        // or c, so the first choice is kept.
        Room boss = room(2, 0.9);
        boss.setBoss(true);
        gen.generateNPCsForRoom(instance, null, boss, RECT, 12, 4);
        gen.generateNPCsForRoom(instance, null, boss, RECT, 12, 4);

        NonPlayerCharacter npc = instance.getNpcCache().npcs.get(0);
        assertTrue(npc.getName().matches("[abc]"));
        assertEquals(npc.getName(), instance.getNpcCache().npcs.get(1).getName());
        assertEquals("18,30", npc.getLocation().getX() + "," + npc.getLocation().getY());
    }

    @Test
    public void otherRoomsTakeTheFirstIntermediaryRoomTheirIntensityReaches() {
        // 0.7 reaches the 0.6 room (TORCH and a skeleton), 0.4 reaches only the 0.3 room (BARREL,
        // no NPC), and 0.1 reaches neither, so it adds nothing.
        for (double intensity : new double[] { 0.7, 0.4, 0.1 }) {
            Room r = room(3, intensity);
            gen.generateItemsForRoom(instance, null, r, RECT, 12, 4);
            gen.generateNPCsForRoom(instance, null, r, RECT, 12, 4);
        }

        assertEquals("[TORCH@18,30, BARREL@18,30]", placed());
        assertEquals(1, instance.getNpcCache().npcs.size());
        assertEquals("skeleton", instance.getNpcCache().npcs.get(0).getName());
    }

    private static Room room(int id, double intensity) {
        // A single-cell room at (1,2) with a key level 0 precondition.
        Room r = new Room(id, new Coords(1, 2), new Precond(0));
        r.setIntensity(intensity);
        return r;
    }

    /**
     * Lists the items as ID@x,y in cache order.
     */
    private String placed() {
        List<String> list = new ArrayList<String>();

        for (PlaceableItemInstance p : instance.getPlaceableItemCache().list()) {
            list.add(p.getItemDef().getItemId() + "@" + p.getLocation().getX() + "," + p.getLocation().getY());
        }

        return list.toString();
    }
}
