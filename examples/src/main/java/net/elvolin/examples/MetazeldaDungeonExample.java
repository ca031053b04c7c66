/*
 * Reads worldDir/dungeon.json, optionally swaps the room generator class, and sets up the world,
 * generator random, item definitions and file base path before spawning. If instance 9 has no
 * terrain.dat under outDir, it writes the "metazelda" descriptor as instance 9's instance.json. It
 * then spawns instance 9 through ProceduralInstanceSpawner. Afterwards it prints the terrain grid
 * and rebuilds the dungeon from the configuration read back from the spawned instance. This lists
 * each room's pixel position and flags. It also lists the placed items, counting stone fences
 * instead of listing them, and the NPCs.
 */
package net.elvolin.examples;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.bytten.metazelda.util.Bounds;
import net.bytten.metazelda.util.Coords;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.server.worldgen.procedural.instance.spawner.ProceduralInstanceSpawner;
import net.elvolin.server.worldgen.procedural.noise.metazelda.MetazeldaDungeon;
import net.elvolin.server.worldgen.procedural.noise.metazelda.generator.room.IRoomGenerator;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.character.NonPlayerCharacter;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.instance.TransientInstance;
import net.elvolin.world.instance.TransientInstanceCache;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONObject;

/**
 * Host for a metazelda dungeon instance (004): the engine's part only. Writes the "metazelda"
 * descriptor of worldDir/dungeon.json as instance 9 under outDir (the FileUtils base path) unless
 * that instance exists, spawns it through ProceduralInstanceSpawner and prints the grid ('.' floor, '#' wall),
 * the rooms of the dungeon rebuilt from the seed written back, and what the spawn placed.
 * Arguments: worldDir outDir [DefaultRoomGenerator|EasedCornersRoomGenerator] [worldSeed]
 */
public class MetazeldaDungeonExample {
    public static void main(String[] args) throws Exception {
        // The file is read as UTF-8 and must hold a "metazelda" object and an "items" array.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(args[0], "dungeon.json").toPath()), StandardCharsets.UTF_8));
        JSONObject descriptor = data.getJSONObject("metazelda");

        if (args.length > 2) {
            // The third argument is a simple class name joined to IRoomGenerator's package, for
            // example that package plus ".EasedCornersRoomGenerator".
            args(descriptor).getJSONObject("roomGenerator").put("class", IRoomGenerator.class.getPackage().getName() + "." + args[2]);
        }

        // Without a fourth argument the seed is the current time, so each run can produce a
        // different dungeon.
        World world = new World(args.length > 3 ? Long.parseLong(args[3]) : System.currentTimeMillis());
        world.setItemDefinitions(new ItemDefinitions(data.getJSONArray("items")));
        State.instance().setWorld(world);
        // The generator shares the world's Random and item definitions, so the world seed also
        // drives spawning.
        WorldGenerator.setRandom(world.getRandom());
        WorldGenerator.setItemDefinitions(world.getItemDefinitions());
        FileUtils.setBaseFilePath(args[1]);

        // Once instance 9 has a terrain.dat, instance.json is not rewritten, so a changed
        // descriptor or room generator argument does not reach that file.
        if (!new File(FileUtils.getActualPath(Instance.getInstancePath() + "9/terrain.dat")).exists()) {
            FileUtils.writeJSON(Instance.getInstancePath() + "9/instance.json", descriptor, true);
        }

        TransientInstance instance = new ProceduralInstanceSpawner().spawnInstance(new TransientInstanceCache(), 9, "crypt");
        Terrain t = instance.getTerrain();

        for (int y = 0; y < t.getSize(); y++) {
            StringBuilder line = new StringBuilder();

            for (int x = 0; x < t.getSize(); x++) {
                // Every biome other than 1 prints as a wall.
                line.append(t.getBiomeAt(x, y) == 1 ? '.' : '#');
            }

            System.out.println(line);
        }

        // The arguments are read from the spawned instance's properties, not from the descriptor,
        // so the seed printed is the one written back.
        JSONObject cfg = args(instance.getInstanceProperties());
        System.out.println("seed written back: " + cfg.get("seed") + ", spawn " + instance.getInstanceProperties().get("spawn"));

        // The dungeon is generated again with the terrain size and the written-back configuration,
        // which yields the rooms to list.
        IDungeon dungeon = new MetazeldaDungeon().generateDungeon(t.getSize(), cfg).getDungeon();
        Bounds b = dungeon.getExtentBounds();

        for (Room room : dungeon.getRooms()) {
            Coords c = room.getCoords().iterator().next();

            // Position uses the room's first coordinate, shifted by the extent's left and top and
            // scaled by room size; for example x = 3, left = 1 and roomWidth 8 give 16.
            System.out.println("room " + room.id + " at " + (c.x - b.left) * cfg.getInt("roomWidth") + "," + (c.y - b.top) * cfg.getInt("roomHeight")
                    + (room.isStart() ? " start" : "") + (room.isBoss() ? " boss" : "") + (room.isGoal() ? " goal" : "") + (room.isSwitch() ? " switch" : "")
                    + (room.getItem() != null ? " key " + room.getItem() : "") + " intensity " + room.getIntensity() + " edges " + room.getEdges().size());
        }

        int fences = 0;

        for (PlaceableItemInstance p : instance.getPlaceableItemCache().list()) {
            // Putting the constant first means a null item id is listed instead of throwing.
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

    /**
     * getJSONObject throws JSONException if proceduralConfiguration, noise or args is missing.
     */
    private static JSONObject args(JSONObject descriptor) {
        return descriptor.getJSONObject("proceduralConfiguration").getJSONObject("noise").getJSONObject("args");
    }
}
