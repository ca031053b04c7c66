package net.elvolin.examples;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import net.elvolin.math.Point;
import net.elvolin.net.Connection;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.server.worldgen.procedural.instance.tile.TileBasedDungeonHelper;
import net.elvolin.server.worldgen.procedural.instance.tile.TileBasedDungeonSpawner;
import net.elvolin.server.worldgen.procedural.instance.tile.puzzle.command.PuzzleStateUpdateCommand;
import net.elvolin.server.worldgen.procedural.instance.tile.room.TileBasedRoom;
import net.elvolin.state.Account;
import net.elvolin.state.Manifest;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.instance.TransientInstance;
import net.elvolin.world.instance.TransientInstanceCache;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host for the tiled-dungeon puzzles (004): spawns the "tiled" descriptor of worldDir/dungeon.json
 * with the room files of worldDir/dungeonTiles and worldDir/puzzleTiles (copied to outDir/dungeonTiles,
 * outDir being the FileUtils base path), builds its rooms when the instance becomes active and plays
 * the engine: players ada and bob start at the spawn; the steps move ada, flip switches and tick.
 * Arguments: worldDir outDir seed step...   with steps
 *   enter ROOM | leave (back to the spawn) | PUZZLE:N (flip switch N of that puzzle in ada's room) | tick MS
 * The UI sprite sheet comes from the file: asset URL of 004_procedural/src/main/resources.
 */
public class PuzzleExample {
    private static final String KEY = "net.elvolin.server.worldgen.procedural.";
    private static final String[] MODES = {"INIT", "DESTRUCT", "UPDATED"};

    private static Map<Integer, TileBasedRoom> rooms;
    private static int roomSize;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%n");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(args[0], "dungeon.json").toPath()), StandardCharsets.UTF_8));
        World world = new World(1);

        world.setItemDefinitions(new ItemDefinitions(data.getJSONArray("items")));
        world.setManifest(new Manifest(new JSONObject().put("IMG", new JSONObject().put("UI", "ui.sprites"))));
        State.instance().setWorld(world);
        State.instance().setAssetsUrlBase(new File("004_procedural/src/main/resources").getAbsoluteFile().toURI().toString().replaceAll("/$", ""));
        State.instance().getGame().registerCommand(new PuzzleStateUpdateCommand());
        WorldGenerator.setRandom(world.getRandom());
        WorldGenerator.setItemDefinitions(world.getItemDefinitions());
        FileUtils.setBaseFilePath(args[1]);
        new File(args[1], TileBasedDungeonHelper.TILE_FOLDER).mkdirs();

        for (String folder : new String[] {TileBasedDungeonHelper.TILE_FOLDER, "puzzleTiles/"}) {
            for (File f : new File(args[0], folder).listFiles()) {
                Files.copy(f.toPath(), new File(args[1], TileBasedDungeonHelper.TILE_FOLDER + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        // The instance becomes active: the engine spawns it, lists it and builds its rooms.
        JSONObject descriptor = data.getJSONObject("tiled").put("seed", Long.parseLong(args[2]));
        FileUtils.writeJSON(Instance.getInstancePath() + "12/instance.json", descriptor, true);
        TransientInstance instance = new TileBasedDungeonSpawner().spawnInstance(new TransientInstanceCache(), 12, "puzzles");
        world.addInstance(instance);
        rooms = TileBasedDungeonHelper.loadRooms(instance);
        roomSize = instance.getInstanceProperties().getInt("roomSize");

        for (TileBasedRoom room : rooms.values()) {
            JSONObject meta = room.getMetadata();

            if (meta.has("puzzles")) {
                System.out.println("room " + room.getId() + " origin " + room.getOrigin().toJSONObject() + " puzzles " + meta.getJSONArray("puzzles").toList().stream().map(p -> ((Map<?, ?>) p).get("id")).toList()
                        + (meta.has("externalPuzzleLink") ? " link " + meta.get("externalPuzzleLink") : ""));
            }
        }

        for (PlaceableItemInstance p : instance.getPlaceableItemCache().list()) {
            if (p.getUserDefinedData() != null && p.getUserDefinedData().has("image")) {
                System.out.println("room " + p.getUserDefinedData().get(KEY + "room.id") + " display image " + p.getUserDefinedData().getString("image").substring(0, 22) + "… (" + p.getUserDefinedData().getString("image").length() + " chars)");
            }
        }

        Point spawn = new Point(instance.getInstanceProperties().getJSONObject("spawn"));
        PlayerCharacter ada = join("ada", spawn), bob = join("bob", spawn);
        Integer[] in = {null, null};

        for (int i = 3; i < args.length; i++) {
            String step = args[i];

            if (step.equals("enter")) {
                Point o = rooms.get(Integer.parseInt(args[i + 1])).getOrigin();
                ada.setLocation(new Point(o.getX() + roomSize / 2, o.getY() + roomSize / 2));
                step += " " + args[++i];
            } else if (step.equals("leave")) {
                ada.setLocation(spawn);
            } else if (step.equals("tick")) {
                for (TileBasedRoom room : rooms.values()) {
                    room.update(Long.parseLong(args[i + 1]));
                }
                step += " " + args[++i];
            } else {
                flip(instance, roomOf(ada), step.split(":")[0], Integer.parseInt(step.split(":")[1]));
            }

            System.out.println("> " + step);
            enterOrLeave(ada, in, 0);
            enterOrLeave(bob, in, 1);
            printDoors(instance, roomOf(ada));

            for (PlayerCharacter pc : new PlayerCharacter[] {ada, bob}) {
                for (byte[] m : pc.getAccount().getConnection().messages) {
                    System.out.println("  " + pc.getName() + " got " + decode(m));
                }

                pc.getAccount().getConnection().messages.clear();
            }
        }
    }

    private static PlayerCharacter join(String name, Point at) {
        Account account = new Account(name, 800, 600);
        PlayerCharacter pc = new PlayerCharacter(new JSONObject().put("name", name).put("instanceId", 12), account);

        account.setActiveCharacter(pc);
        pc.setLocation(at);
        State.instance().addCharacter(pc);

        return pc;
    }

    /** The room whose square holds the player, or null. */
    private static TileBasedRoom roomOf(PlayerCharacter pc) {
        for (TileBasedRoom room : rooms.values()) {
            Point o = room.getOrigin(), l = pc.getLocation();

            if (l.getX() >= o.getX() && l.getX() < o.getX() + roomSize && l.getY() >= o.getY() && l.getY() < o.getY() + roomSize) {
                return room;
            }
        }

        return null;
    }

    /** The engine's part: a player whose room changed leaves the old one and enters the new one. */
    private static void enterOrLeave(PlayerCharacter pc, Integer[] in, int i) {
        TileBasedRoom now = roomOf(pc);

        if (now == null || in[i] == null || now.getId() != in[i]) {
            if (in[i] != null) {
                rooms.get(in[i]).playerLeft(pc);
            }

            if (now != null) {
                now.playerEntered(pc);
            }

            in[i] = now == null ? null : now.getId();
        }
    }

    /** The placeable of that puzzle in that room tagged with role ("trigger" or "result") rank n, or null. */
    private static PlaceableItemInstance tagged(Instance instance, TileBasedRoom room, String puzzle, String role, int n) {
        for (PlaceableItemInstance p : instance.getPlaceableItemCache().list()) {
            JSONObject u = p.getUserDefinedData();

            if (u != null && u.optInt(KEY + "room.id", -1) == room.getId() && puzzle.equals(u.optString(KEY + "puzzle.id")) && u.optInt(KEY + "puzzle." + role, -1) == n) {
                return p;
            }
        }

        return null;
    }

    /** A player uses the switch: it toggles between "off" and "on". */
    private static void flip(Instance instance, TileBasedRoom room, String puzzle, int trigger) {
        PlaceableItemInstance p = tagged(instance, room, puzzle, "trigger", trigger);

        p.setCurrentState("on".equals(p.getCurrentState()) ? "off" : "on");
    }

    /** Per puzzle of the room its switches (trigger 0 rightmost, 1 = on) and door states, then the gate its link names. */
    private static void printDoors(Instance instance, TileBasedRoom room) {
        StringBuilder line = new StringBuilder("  room " + (room == null ? "-" : room.getId()));
        PlaceableItemInstance p;

        for (Object def : room == null ? new JSONArray() : room.getMetadata().optJSONArray("puzzles", new JSONArray())) {
            String id = ((JSONObject) def).getString("id");
            StringBuilder bits = new StringBuilder();

            while ((p = tagged(instance, room, id, "trigger", bits.length())) != null) {
                bits.insert(0, "on".equals(p.getCurrentState()) ? 1 : 0);
            }

            line.append(" | ").append(id).append(bits.length() > 0 ? " " + bits : "");

            for (int i = 0; (p = tagged(instance, room, id, "result", i)) != null; i++) {
                line.append(" door ").append(p.getCurrentState());
            }
        }

        if (room != null && room.getMetadata().has("externalPuzzleLink")) {
            JSONObject link = room.getMetadata().getJSONObject("externalPuzzleLink");
            line.append(" | gate of room ").append(link.get("room")).append(" side ").append(link.get("door")).append(" ")
                .append(TileBasedDungeonHelper.getRoom(instance.getInstanceId(), link.getInt("room")).getDoor(link.getInt("door")).getCurrentState());
        }

        System.out.println(line);
    }

    /** mode, instance id, room id, puzzle id, then the UI component (INIT) or the state JSON (UPDATED). */
    private static String decode(byte[] m) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(m));
        int mode = in.read();
        String text = MODES[mode] + " instance " + in.readLong() + " room " + in.readShort() + " puzzle " + in.readUTF();

        return mode == 1 ? text : text + " " + in.readUTF();
    }
}
