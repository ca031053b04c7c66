package net.elvolin.examples;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import net.bytten.metazelda.Edge;
import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Bounds;
import net.bytten.metazelda.util.Coords;
import net.elvolin.math.Rect;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.server.worldgen.procedural.noise.INoiseGen;
import net.elvolin.server.worldgen.procedural.noise.metazelda.MetazeldaDungeon;
import net.elvolin.server.worldgen.procedural.noise.metazelda.generator.BaseDungeonGeneratorWrapper;
import net.elvolin.server.worldgen.procedural.noise.metazelda.generator.room.IRoomGenerator;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.character.NonPlayerCharacter;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;

/**
 * Host for the metazelda dungeon noise (004). Reads a file with item definitions and an instance
 * descriptor, computes the noise as the instance spawner does and prints it ('.' open, '#' wall),
 * computes it again from the seed written back into the configuration, then rebuilds the dungeon
 * from that seed and lets the room generator place goal, boss, gates and intermediary-room
 * contents into an instance.
 * Arguments: file [DefaultRoomGenerator|EasedCornersRoomGenerator] [worldSeed]
 */
public class MetazeldaDungeonExample {
    public static void main(String[] args) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        JSONObject descriptor = data.getJSONObject("instance");
        JSONObject noise = descriptor.getJSONObject("proceduralConfiguration").getJSONObject("noise");
        JSONObject cfg = noise.getJSONObject("args");
        int size = descriptor.getInt("dimension");

        if (args.length > 1) {
            cfg.getJSONObject("roomGenerator").put("class", IRoomGenerator.class.getPackage().getName() + "." + args[1]);
        }

        World world = new World(args.length > 2 ? Long.parseLong(args[2]) : System.currentTimeMillis());
        world.setItemDefinitions(new ItemDefinitions(data.getJSONArray("items")));
        State.instance().setWorld(world);
        WorldGenerator.setRandom(world.getRandom());

        // As the instance spawner does: the noise class by name, the world's random, the descriptor.
        INoiseGen gen = (INoiseGen) Class.forName(noise.getString("class")).getDeclaredConstructor().newInstance();
        float[] grid = gen.computeNoise(world.getRandom(), 1, descriptor, size, cfg);

        for (int y = 0; y < size; y++) {
            StringBuilder line = new StringBuilder();

            for (int x = 0; x < size; x++) {
                line.append(grid[y + x * size] > 0 ? '.' : '#');
            }

            System.out.println(line);
        }

        System.out.println("seed written back: " + cfg.get("seed"));

        MetazeldaDungeon again = new MetazeldaDungeon();
        System.out.println("same seed, same grid: " + Arrays.equals(grid, again.computeNoise(world.getRandom(), 1, descriptor, size, cfg)));

        // After generating, the engine's part: rebuild from the stored seed and fill each room.
        BaseDungeonGeneratorWrapper wrapper = again.generateDungeon(size, cfg);
        IDungeon dungeon = wrapper.getDungeon();
        IRoomGenerator rooms = wrapper.getRoomGenerator();
        Instance instance = new Instance(1, null, descriptor, new PlaceableItemCache(null));
        Bounds b = dungeon.getExtentBounds();
        int w = cfg.getInt("roomWidth");
        int h = cfg.getInt("roomHeight");
        int wall = cfg.getInt("wallThickness");

        for (Room room : dungeon.getRooms()) {
            Coords c = room.getCoords().iterator().next();
            Rect rect = new Rect((c.x - b.left) * w, (c.y - b.top) * h, w, h);

            System.out.println("room " + room.id + " at " + rect.getX() + "," + rect.getY() + (room.isStart() ? " start" : "")
                    + (room.isBoss() ? " boss" : "") + (room.isGoal() ? " goal" : "") + (room.isSwitch() ? " switch" : "")
                    + (room.getItem() != null ? " key " + room.getItem() : "") + " intensity " + room.getIntensity());

            rooms.generateItemsForRoom(instance, dungeon, room, rect, w, wall);
            rooms.generateNPCsForRoom(instance, dungeon, room, rect, w, wall);

            for (Edge e : room.getEdges()) {
                rooms.generateDoorForConnector(instance, dungeon, room, rect, wall / 2, cfg.getInt("doorWidth") / 2,
                        c.getDirectionTo(dungeon.get(e.getTargetRoomId()).getCoords().iterator().next()), e);
            }
        }

        int fences = 0;

        for (PlaceableItemInstance p : instance.getPlaceableItemCache().list()) {
            if ("FENCE.STONE".equals(p.getItemDef().getItemId())) {
                fences++;
            } else {
                System.out.println(p.getItemDef().getItemId() + " at " + p.getLocation().toJSONObject()
                        + (p.getUserDefinedData() == null ? "" : " " + p.getUserDefinedData()));
            }
        }

        System.out.println("FENCE.STONE pieces: " + fences);

        for (NonPlayerCharacter npc : instance.getNpcCache().npcs) {
            System.out.println("npc " + npc.getName() + " at " + npc.getLocation().toJSONObject());
        }
    }
}
