/*
 * Runs the dungeon tools in one of three modes picked by the first argument. spawn writes an
 * instance descriptor and lets the procedural or tile spawner build the instance. It then prints
 * the files written, the rooms and a character map of terrain and placeables. tiles builds a 64x64
 * starter tile from the first four room files and sends each console line to the matching tile
 * command from three connections. footprint places items in given states and prints the impassable
 * flags their manifestation handlers report. All modes share one world, whose random source and
 * item definitions are also given to the world generator.
 */
package net.elvolin.examples;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Coords;
import net.elvolin.command.Command;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.console.ConsoleFiredCommand;
import net.elvolin.math.Point;
import net.elvolin.net.Connection;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.server.worldgen.procedural.command.InvokeSaveTileDialogCommand;
import net.elvolin.server.worldgen.procedural.command.ResetStarterTileInstanceCommand;
import net.elvolin.server.worldgen.procedural.command.SaveDungeonTileCommand;
import net.elvolin.server.worldgen.procedural.instance.tile.TileBasedDungeonHelper;
import net.elvolin.server.worldgen.procedural.instance.tile.room.TileBasedRoomSpawner;
import net.elvolin.state.Account;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.state.item.manifestation.IManifestationHandler;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.instance.TransientInstance;
import net.elvolin.world.instance.TransientInstanceCache;
import net.elvolin.world.instance.spawner.DefaultInstanceSpawner;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host for the instance spawners, dungeon tile commands and manifestation handlers (004).
 * worldDir holds dungeon.json (items and instance descriptors) and dungeonTiles/; outDir
 * becomes the FileUtils base path and gets a copy of the room files it lacks.
 * Arguments:
 *   procedural|tiled worldDir outDir instanceId [seed]   spawns that descriptor as on first entry
 *   tiles worldDir outDir line...                         console lines or a request id, in a 64x64 starter tile
 *   footprint worldDir itemId state...                    impassable flags of each item in that state
 */
public class DungeonInstanceExample {
    public static void main(String[] args) throws Exception {
        // dungeon.json is read from worldDir in every mode, footprint included.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(args[1], "dungeon.json").toPath()), StandardCharsets.UTF_8));
        World world = new World(1);

        world.setItemDefinitions(new ItemDefinitions(data.getJSONArray("items")));
        State.instance().setWorld(world);
        WorldGenerator.setRandom(world.getRandom());
        WorldGenerator.setItemDefinitions(world.getItemDefinitions());

        // footprint needs no output folder, so it returns before the base path is set or any room
        // file is copied.
        if (args[0].equals("footprint")) {
            footprints(Arrays.copyOfRange(args, 2, args.length));
            return;
        }

        FileUtils.setBaseFilePath(args[2]);
        new File(args[2], TileBasedDungeonHelper.TILE_FOLDER).mkdirs();

        // Room files already in outDir are kept, so tiles saved there by an earlier run are not
        // overwritten.
        for (File f : new File(args[1], TileBasedDungeonHelper.TILE_FOLDER).listFiles()) {
            File to = new File(args[2], TileBasedDungeonHelper.TILE_FOLDER + f.getName());

            if (!to.exists()) {
                Files.copy(f.toPath(), to.toPath());
            }
        }

        if (args[0].equals("tiles")) {
            tiles(Arrays.copyOfRange(args, 3, args.length));
        } else {
            // The descriptor is the dungeon.json entry named by the mode, procedural or tiled.
            spawn(args[0], data.getJSONObject(args[0]), Long.parseLong(args[3]), args.length > 4 ? args[4] : null);
        }
    }

    /** The descriptor goes to instances/<id>/instance.json and the spawner is made by its class name. */
    private static void spawn(String mode, JSONObject descriptor, long id, String seed) throws Exception {
        String dir = Instance.getInstancePath() + id + "/";

        // A seed argument overrides any seed in the descriptor.
        if (seed != null) {
            descriptor.put("seed", Long.parseLong(seed));
        }

        // The descriptor is written only while no terrain.dat exists for this id, so this run does
        // not rewrite it for an instance already built.
        if (!new File(FileUtils.getActualPath(dir + "terrain.dat")).exists()) {
            FileUtils.writeJSON(dir + "instance.json", descriptor, true);
        }

        // The mode picks the spawner class, which is built by reflection, and the mode is also
        // passed on to spawnInstance.
        String name = mode.equals("tiled") ? "tile.TileBasedDungeonSpawner" : "spawner.ProceduralInstanceSpawner";
        DefaultInstanceSpawner spawner = (DefaultInstanceSpawner) Class.forName("net.elvolin.server.worldgen.procedural.instance." + name).getDeclaredConstructor().newInstance();
        // A fresh cache per call; the last line checks that the spawner hands back the same
        // instance on a second request.
        TransientInstanceCache cache = new TransientInstanceCache();
        TransientInstance instance = spawner.spawnInstance(cache, id, mode);
        JSONObject written = instance.getInstanceProperties();
        Terrain t = instance.getTerrain();
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        char[][] map = new char[t.getSize()][t.getSize()];

        // Prints the sizes of the three files in the instance folder; a missing file prints 0,
        // since File.length returns 0 for it.
        for (String f : new String[] {"terrain.dat", "placeableItemCache.json", "instance.json"}) {
            System.out.println(dir + f + " " + new File(FileUtils.getActualPath(dir + f)).length() + " bytes");
        }

        System.out.println("spawn " + written.get("spawn") + (written.has("generatorArgs") ? " generatorArgs " + written.get("generatorArgs") : ""));

        // Rooms print in key order through the TreeMap, and a descriptor without rooms prints
        // none.
        for (String room : new TreeMap<String, Object>(written.optJSONObject("rooms", new JSONObject()).toMap()).keySet()) {
            JSONObject r = written.getJSONObject("rooms").getJSONObject(room);
            System.out.println("room " + room + " origin " + r.get("origin") + (r.optBoolean("starterTile") ? " starter" : "") + (r.has("externalPuzzleLink") ? " link " + r.get("externalPuzzleLink") : ""));
        }

        for (int i = 0; i < t.getTerrainData().length; i++) {
            // Cell i lands at map[i % size][i / size], so with size 64 cell 70 goes to map[6][1].
            // Empty terrain prints a space, raised cells a hash and the rest a dot.
            map[i % t.getSize()][i / t.getSize()] = t.getTerrainData()[i] == 0 ? ' ' : t.getElevationData()[i] > 0 ? '#' : '.';
        }

        for (PlaceableItemInstance p : instance.getPlaceableItemCache().list()) {
            // counts tallies placeables per item id and prints them sorted by id.
            counts.merge(p.getItemDef().getItemId(), 1, Integer::sum);
            // Placeables overwrite the terrain mark: ids ending in LOCKED show K, and any other
            // item shows the first letter of its name.
            map[p.getLocation().getY()][p.getLocation().getX()] = p.getItemDef().getItemId().endsWith("LOCKED") ? 'K' : p.getItemDef().getName().charAt(0);
        }

        System.out.println("placeables " + counts);

        for (char[] row : map) {
            System.out.println(new String(row));
        }

        System.out.println("second call returns the same instance: " + (spawner.spawnInstance(cache, id, mode) == instance));
    }

    /** The console's part: each line goes to the command with that alias or id, from a GM elsewhere, a player and the GM in the starter tile. */
    private static void tiles(String[] lines) throws Exception {
        // Instance 50 is flagged as the dungeon starter tile; instance 51 shares its terrain and
        // placeable cache but lacks the flag.
        Instance starter = starterTileInstance(50, new JSONObject().put("isDungeonStarterTile", true));
        Instance ordinary = new Instance(51, starter.getTerrain(), new JSONObject(), starter.getPlaceableItemCache());
        Command[] commands = {new InvokeSaveTileDialogCommand(), new ResetStarterTileInstanceCommand(), new SaveDungeonTileCommand()};
        // Replies are compared across a GM outside the starter tile, a player inside it and a GM
        // inside it, in that order.
        Connection[] from = {connect("gmElsewhere", true, 51), connect("player", false, 50), connect("gm", true, 50)};

        State.instance().getWorld().addInstance(starter);
        State.instance().getWorld().addInstance(ordinary);

        for (String line : lines) {
            String[] parts = line.split(" ", 2);
            // The request count and next tile index are taken before the line runs, so only what
            // the line adds is reported.
            int requests = State.instance().getGame().requests.size(), tile = TileBasedDungeonHelper.getNextAvailableTileIndex(), zeroed = 0;
            // A copy of the elevation before the line, compared cell by cell afterwards.
            byte[] elevation = starter.getTerrain().getElevationData().clone();

            System.out.print(line + ":");

            for (Command c : commands) {
                // The line's first word matches a command by id or, for console commands, by its
                // main alias or any other alias; the rest of the line is the payload.
                if (c.getCommandId().equals(parts[0]) || c instanceof ConsoleFiredCommand && (((ConsoleFiredCommand) c).getConsoleOpCodeAlias().equals(parts[0])
                        || Arrays.asList(((ConsoleFiredCommand) c).getConsoleOpCodeAliases()).contains(parts[0]))) {
                    for (Connection conn : from) {
                        // The same payload is handled once per connection, in order.
                        c.handle(new CommandRequest(conn, (parts.length > 1 ? parts[1] : "").getBytes(StandardCharsets.UTF_8)));
                        // Only the first queued message is consumed and its first byte shown, true
                        // when non-zero; a connection with no message prints no reply.
                        System.out.print(" " + conn.getAccount().getAccountName() + " " + (conn.messages.isEmpty() ? "no reply" : String.valueOf(conn.messages.remove(0)[0] != 0)));
                    }
                }
            }

            System.out.println();

            // Tile files saved during this line lie between the index taken before it and the
            // current next index, and each is parsed back through the room spawner.
            for (int i = tile; i < TileBasedDungeonHelper.getNextAvailableTileIndex(); i++) {
                JSONObject json = FileUtils.getJSONObject(TileBasedDungeonHelper.TILE_FOLDER + i + ".json");
                TileBasedRoomSpawner room = new TileBasedRoomSpawner(i + ".json", json);
                System.out.println("  saved " + i + ".json: " + room.getRoomDimensions() + " wide" + (room.isStarterTile() ? ", starter, spawn " + room.getDungeonMetadata().get("spawn") : "") + ", placeables " + json.getJSONArray("placeables").length());
            }

            // Counts the cells whose elevation differs from the copy, printed as zeroed.
            for (int i = 0; i < elevation.length; i++) {
                zeroed += elevation[i] != starter.getTerrain().getElevationData()[i] ? 1 : 0;
            }

            for (Map.Entry<String, ?> r : State.instance().getGame().requests.subList(requests, State.instance().getGame().requests.size())) {
                System.out.println("  queued " + r.getKey());
            }

            System.out.println("  elevation cells zeroed " + zeroed);
        }
    }

    /** The first four room files stamped into the quadrants, and a gate on every shared wall. */
    private static Instance starterTileInstance(long id, JSONObject properties) {
        // 4096 cells make the 64x64 tile.
        Terrain t = new Terrain(id, new short[4096], new byte[4096], new byte[4096], null, properties, 0);
        PlaceableItemCache pic = new PlaceableItemCache(t);
        JSONArray gates = new JSONArray();

        // Quadrant q sits at column q % 2 and row q / 2 and is built with Random(q), so the layout
        // repeats on every run; only q 0 gets true as the last argument.
        for (int q = 0; q < 4; q++) {
            File f = TileBasedDungeonHelper.getRoomDefs()[q];
            new TileBasedRoomSpawner(f.getName(), FileUtils.getJSONObject(f.getAbsolutePath()))
                    .createRoom(properties, t, pic, new Random(q), new Room(q, new Coords(q % 2, q / 2), null), null, q == 0);
            // For q = 1 the two gates sit at (45, 30) and (61, 13).
            gates.put(new JSONObject().put("itemDef", "DUNGEON.GATE.NORTH.SOUTH").put("location", new Point(q % 2 * 32 + 13, (q / 2 * 32 + 30) % 64).toJSONObject()));
            gates.put(new JSONObject().put("itemDef", "DUNGEON.GATE.EAST.WEST").put("location", new Point(q % 2 * 32 + 29, q / 2 * 32 + 13).toJSONObject()));
        }

        // The gates go into the same cache after all four rooms are stamped.
        pic.processPlaceables(gates);

        return new Instance(id, t, properties, pic);
    }

    private static Connection connect(String name, boolean isGm, long instanceId) {
        Account account = new Account(name, 800, 600);

        // The character's instanceId decides which instance the connection is in.
        account.setActiveCharacter(new PlayerCharacter(new JSONObject().put("name", name).put("instanceId", instanceId), account));
        // GM rights are set on the state per account name.
        State.instance().setGm(name, isGm);

        return account.getConnection();
    }

    /** The engine's part: a placeable in the given state and the handler its item names. */
    private static void footprints(String[] pairs) throws Exception {
        JSONArray asked = new JSONArray();
        // Built without terrain, since only item footprints are read here.
        PlaceableItemCache pic = new PlaceableItemCache(null);

        // Arguments pair an item id with a state, and a trailing unpaired argument is ignored.
        // Each item stands at x equal to its pair's start: 0, 2, 4 and so on.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            asked.put(new JSONObject().put("itemDef", pairs[i]).put("currentState", pairs[i + 1]).put("location", new Point(i, 0).toJSONObject()));
        }

        pic.processPlaceables(asked);

        for (PlaceableItemInstance p : pic.list()) {
            JSONObject props = p.getItemDef().getProps();
            // The handler class comes from the item's manifestationHandler property and is built
            // fresh through its no-argument constructor.
            IManifestationHandler handler = (IManifestationHandler) Class.forName(props.getString("manifestationHandler")).getDeclaredConstructor().newInstance();
            int[] flags = handler.getImpassable(p);
            StringBuilder rows = new StringBuilder(p.getItemDef().getItemId() + " " + p.getCurrentState() + " (" + handler.getClass().getSimpleName() + "):");

            for (int j = 0; j < flags.length; j++) {
                // Flags are grouped into rows of the item's width, each row preceded by a space,
                // so width 3 with flags 1,1,0,0,1,0 prints " 110 010".
                rows.append(j % props.getJSONObject("dimensions").getInt("w") == 0 ? " " : "").append(flags[j]);
            }

            System.out.println(rows);
        }
    }
}
