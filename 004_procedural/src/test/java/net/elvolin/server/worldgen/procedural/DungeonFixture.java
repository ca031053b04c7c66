/*
 * Sets up shared global state for the dungeon tests and builds instances from the sample world.
 * setUp reads dungeon.json from the sample world and installs a World seeded with 1 in the State
 * singleton and in WorldGenerator. It then points FileUtils at the base folder and copies the room
 * files into it. tearDown undoes each of those globals. spawn and starterTile read room files and
 * descriptors through the FileUtils base path, so setUp must run first.
 */
package net.elvolin.server.worldgen.procedural;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Coords;
import net.elvolin.math.Point;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.server.worldgen.procedural.instance.tile.TileBasedDungeonHelper;
import net.elvolin.server.worldgen.procedural.instance.tile.room.TileBasedRoomSpawner;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.instance.TransientInstance;
import net.elvolin.world.instance.TransientInstanceCache;
import net.elvolin.world.instance.spawner.DefaultInstanceSpawner;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONObject;

/** The sample world of examples/world: its items, descriptors and room files, copied under a base path. */
public class DungeonFixture {
    public static final File WORLD = new File("../examples/world");

    public static JSONObject setUp(File base) throws IOException {
        // The parsed object holds the "items" array and the "tiled", "procedural" and "metazelda"
        // descriptors that the tests pull out.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(WORLD, "dungeon.json").toPath()), "UTF-8"));
        World world = new World(1);

        world.setItemDefinitions(new ItemDefinitions(data.getJSONArray("items")));
        State.instance().setWorld(world);
        // WorldGenerator takes the world's own Random, so each setUp gives the same random
        // sequence and repeatable dungeons.
        WorldGenerator.setRandom(world.getRandom());
        WorldGenerator.setItemDefinitions(world.getItemDefinitions());
        // From here on, relative FileUtils paths such as "dungeonTiles/4.json" resolve under base.
        FileUtils.setBaseFilePath(base.getPath());
        new File(base, TileBasedDungeonHelper.TILE_FOLDER).mkdirs();

        // Files.copy throws if a target already exists, so each base folder can be set up only
        // once.
        for (File f : new File(WORLD, TileBasedDungeonHelper.TILE_FOLDER).listFiles()) {
            // The file name is appended straight to TILE_FOLDER, the same way the other paths here
            // are built.
            Files.copy(f.toPath(), new File(base, TileBasedDungeonHelper.TILE_FOLDER + f.getName()).toPath());
        }

        return data;
    }

    public static void tearDown() {
        State.instance().setWorld(null);
        State.instance().getGame().requests.clear();
        WorldGenerator.reset();
        // The base path goes back to the configured property if it is set, otherwise to the
        // working directory.
        FileUtils.setBaseFilePath(System.getProperty(FileUtils.BASE_PATH_PROPERTY, System.getProperty("user.dir")));
    }

    public static TransientInstance spawn(DefaultInstanceSpawner spawner, JSONObject descriptor, long id) throws IOException {
        // The spawner reads the descriptor from this file under the instance id, so it must be
        // written before spawnInstance.
        FileUtils.writeJSON(Instance.getInstancePath() + id + "/instance.json", descriptor, true);

        return spawner.spawnInstance(new TransientInstanceCache(), id, "test");
    }

    /** 64x64: room files 0-3 in the quadrants, a gate on every shared wall. */
    public static Instance starterTile(long id) {
        JSONObject properties = new JSONObject().put("isDungeonStarterTile", true);
        // 4096 is 64 × 64 cells, and the terrain starts with all elevations and biomes at zero.
        Terrain t = new Terrain(id, new short[4096], new byte[4096], new byte[4096], null, properties, 0);
        PlaceableItemCache pic = new PlaceableItemCache(t);
        JSONArray gates = new JSONArray();

        for (int q = 0; q < 4; q++) {
            // Each quadrant q is stamped from q.json at room coords (q % 2, q / 2) with Random(q).
            // For example, q = 2 uses 2.json at (0,1), and only q == 0 passes true as the last
            // flag.
            new TileBasedRoomSpawner(q + ".json", FileUtils.getJSONObject(TileBasedDungeonHelper.TILE_FOLDER + q + ".json"))
                    .createRoom(properties, t, pic, new Random(q), new Room(q, new Coords(q % 2, q / 2), null), null, q == 0);
            // For the north-south gate, q = 0 gives (13,30), q = 1 gives (45,30), and q = 2 and q
            // = 3 give y = 62, because (32 + 30) % 64 stays 62.
            gates.put(new JSONObject().put("itemDef", "DUNGEON.GATE.NORTH.SOUTH").put("location", new Point(q % 2 * 32 + 13, (q / 2 * 32 + 30) % 64).toJSONObject()));
            // For the east-west gate, q = 0 gives (29,13) and q = 3 gives (61,45).
            gates.put(new JSONObject().put("itemDef", "DUNGEON.GATE.EAST.WEST").put("location", new Point(q % 2 * 32 + 29, q / 2 * 32 + 13).toJSONObject()));
        }

        // The gates are processed after all four rooms are stamped, so they sit on the final
        // terrain.
        pic.processPlaceables(gates);

        return new Instance(id, t, properties, pic);
    }
}
