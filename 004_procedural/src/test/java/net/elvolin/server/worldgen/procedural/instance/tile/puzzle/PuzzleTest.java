/*
 * Spawns the "tiled" dungeon descriptor into instance 12 with a chosen seed, loads its tile rooms
 * and exercises the puzzles placed in them. load fills the instance and rooms fields and must run
 * before tagged and flip. Those two find trigger, result and display placeables by the room id,
 * puzzle id and role tags in their user-defined data. Tests toggle triggers or call
 * inspectTriggers, then read door states and the messages queued on joined players' connections,
 * which messages parses and clears. load and join change the global State (manifest, assets URL
 * base, registered command, characters), and tearDown undoes those changes after each test.
 */
package net.elvolin.server.worldgen.procedural.instance.tile.puzzle;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.server.worldgen.procedural.DungeonFixture;
import net.elvolin.server.worldgen.procedural.instance.tile.TileBasedDungeonHelper;
import net.elvolin.server.worldgen.procedural.instance.tile.TileBasedDungeonSpawner;
import net.elvolin.server.worldgen.procedural.instance.tile.puzzle.command.PuzzleStateUpdateCommand;
import net.elvolin.server.worldgen.procedural.instance.tile.room.TileBasedRoom;
import net.elvolin.state.Account;
import net.elvolin.state.Manifest;
import net.elvolin.state.State;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tiled dungeons spawned from the sample rooms (examples/world/dungeonTiles and puzzleTiles), their rooms built as the engine would. */
public class PuzzleTest {
    /**
     * Common prefix of the user-defined-data keys that tag placeables (room.id, puzzle.id,
     * puzzle.<role>, puzzle.display) and of the instance runtime property names checked below.
     */
    private static final String KEY = "net.elvolin.server.worldgen.procedural.";

    /**
     * JUnit supplies a fresh directory for each test; load passes it to DungeonFixture.setUp and
     * copies the sample puzzles.json into its tile folder there.
     */
    @TempDir
    File dir;

    private Instance instance;
    private Map<Integer, TileBasedRoom> rooms;
    /**
     * Every character added by join, kept so tearDown can remove it from the shared State
     * singleton before the next test.
     */
    private final List<PlayerCharacter> players = new ArrayList<PlayerCharacter>();

    /**
     * The State singleton is shared across tests, so the characters, the assets URL base set by
     * load or by the sprite-sheet test, and the fixture's setup are undone after each one.
     */
    @AfterEach
    public void tearDown() {
        players.forEach(State.instance()::removeCharacter);
        State.instance().setAssetsUrlBase("");
        DungeonFixture.tearDown();
    }

    /**
     * Switch 0 alone leaves both closed. Adding switch 1 opens the room's own result door and the
     * gate found at the room id and door index that externalPuzzleLink names. Removing switch 0
     * closes both again.
     */
    @Test
    public void simpleSwitchesOpenTheirDoorAndTheLinkedGateOnlyWhileAllAreOn() throws Exception {
        TileBasedRoom room = load(20261217, "switches", true);
        JSONObject link = room.getMetadata().getJSONObject("externalPuzzleLink");
        PlaceableItemInstance door = tagged(room, "switches", "result", 0);
        PlaceableItemInstance gate = rooms.get(link.getInt("room")).getDoor(link.getInt("door"));

        flip(room, "switches", 0);
        assertEquals("closed closed", door.getCurrentState() + " " + gate.getCurrentState());
        flip(room, "switches", 1);
        assertEquals("open open", door.getCurrentState() + " " + gate.getCurrentState());
        flip(room, "switches", 0);
        assertEquals("closed closed", door.getCurrentState() + " " + gate.getCurrentState());
        assertTrue(State.instance().getGame().requests.isEmpty(), "no uiComponent, no state updates");
    }

    @Test
    public void binaryIndexedOpensEachResultAtOneCombinationAndTellsThePlayers() throws Exception {
        TileBasedRoom room = load(2, "binary", true);
        JSONObject link = room.getMetadata().getJSONObject("externalPuzzleLink");
        PlaceableItemInstance[] results = {tagged(room, "binary", "result", 0), rooms.get(link.getInt("room")).getDoor(link.getInt("door"))};
        PlayerCharacter ada = join("ada"), bob = join("bob");
        // openCount counts the steps at which each result is open; openStep keeps the last such
        // step, which is the step where it opened when a result opens only once.
        int[] openCount = new int[2], openStep = new int[2];

        assertEquals(1, rooms.values().stream().filter(r -> r.getMetadata().has("externalPuzzleLink")).count(), "only the key room carries the link");

        // Entering sends three INIT messages, one per puzzle id, each carrying its panel name;
        // messages sorts them, so they come back ordered by puzzle id.
        room.playerEntered(ada);
        assertEquals(List.of("INIT binary BinaryIndexedPanel", "INIT bitwise BitwiseOperatorPanel", "INIT sort BubbleSortPanel"), messages(ada));
        assertTrue(messages(bob).isEmpty(), "INIT goes to the entering player only");

        // combinations 1, 3, 2, 0
        for (int step = 0; step < 4; step++) {
            // Trigger step % 2 alternates between switches 0 and 1. Step 0 turns 0 on (1), step 1
            // turns 1 on (3), step 2 turns 0 off (2), and step 3 turns 1 off (0), so each two-bit
            // combination is visited once.
            flip(room, "binary", step % 2);

            for (int r = 0; r < 2; r++) {
                openCount[r] += results[r].getCurrentState().equals("open") ? 1 : 0;
                openStep[r] = results[r].getCurrentState().equals("open") ? step : openStep[r];
            }
        }

        assertArrayEquals(new int[] {1, 1}, openCount, "the door and the gate each open at one combination");
        // The door and the gate must be opened by different combinations.
        assertNotEquals(openStep[0], openStep[1]);
        // Each of the four flips yields one UPDATED message; messages sorts them, so the order
        // here says nothing about the order in which they were sent.
        assertEquals(List.of("UPDATED binary {\"triggers\":0}", "UPDATED binary {\"triggers\":1}", "UPDATED binary {\"triggers\":2}", "UPDATED binary {\"triggers\":3}"), messages(bob), "UPDATED goes to the instance");
        // ada is still in the instance, so she received the same four UPDATED messages.
        assertEquals(4, messages(ada).size());

        // Leaving sends a DESTRUCT for each of the three puzzles, to the leaving player only.
        room.playerLeft(ada);
        assertEquals(List.of("DESTRUCT binary", "DESTRUCT bitwise", "DESTRUCT sort"), messages(ada));
        assertTrue(messages(bob).isEmpty());

        // Every switch is off again: whatever codes the results draw, none opens now.
        for (long seed = 0; seed < 20; seed++) {
            // Reseeding WorldGenerator before init gives each new puzzle a different draw.
            // inspectTriggers then applies that draw to the current switches, which are all off
            // because each one was flipped twice.
            WorldGenerator.setRandom(new Random(seed));
            BinaryIndexedPuzzle p = new BinaryIndexedPuzzle(new JSONObject().put("id", "binary").put("externallyLinkable", true));
            p.init(room.getId(), instance);
            p.inspectTriggers(null);
            assertEquals("closed closed", results[0].getCurrentState() + " " + results[1].getCurrentState(), "seed " + seed);
        }
    }

    @Test
    public void bitwiseOperatorOpensOnlyWhenTheSwitchesSpellItsOutputAndDrawsItsDisplay() throws Exception {
        // The returned room is not used; the loop below checks every room whose metadata mentions
        // BitwiseOperatorPuzzle.
        load(2, "bitwise", false);

        for (TileBasedRoom room : rooms.values()) {
            if (room.getMetadata().toString().contains("BitwiseOperatorPuzzle")) {
                PlaceableItemInstance door = tagged(room, "bitwise", "result", 0), display = null;
                int opened = 0;

                for (int step = 1; step < 16; step++) {
                    // Flipping trigger numberOfTrailingZeros(step) walks a Gray code over the four
                    // switches. Step 1 flips 0 (0001), step 2 flips 1 (0011), step 3 flips 0
                    // (0010) and step 4 flips 2 (0110), so the 15 steps reach every non-zero
                    // combination exactly once.
                    flip(room, "bitwise", Integer.numberOfTrailingZeros(step));
                    opened += door.getCurrentState().equals("open") ? 1 : 0;
                }

                // Scans every placeable for one tagged with this room id and a puzzle.display key;
                // the last match wins, and display stays null if none matches.
                for (PlaceableItemInstance p : instance.getPlaceableItemCache().list()) {
                    display = p.getUserDefinedData() != null && p.getUserDefinedData().optInt(KEY + "room.id", -1) == room.getId() && p.getUserDefinedData().has(KEY + "puzzle.display") ? p : display;
                }

                assertEquals(1, opened, "one of the 15 non-zero combinations, room " + room.getId());
                assertTrue(display.getUserDefinedData().getString("image").startsWith("data:image/png;base64,"));
            }
        }

        // The instance holds one truth-table runtime property per operator, numbered 0 to 5.
        for (int m = 0; m < 6; m++) {
            assertTrue(instance.hasRuntimeProperty(KEY + "instance.tile.puzzle.bitwise.operator.truthtable." + m));
        }
    }

    @Test
    public void everyBitwiseOperatorIsSolvableAndItsTableShowsTheOperatorOfItsSprite(@TempDir File assets) throws Exception {
        TileBasedRoom room = load(2, "bitwise", false);
        PlaceableItemInstance door = tagged(room, "bitwise", "result", 0);
        BufferedImage sheet = new BufferedImage(1024, 416, BufferedImage.TYPE_INT_RGB);
        // AND, OR, NAND, NOR, EOR and ENOR for the inputs AB = 00, 01, 10, 11
        String[] outputs = {"0001", "0111", "1110", "1000", "0110", "1001"};

        // Each pixel's RGB value is its 32-pixel column index plus 1, so sprite can tell which
        // sheet column a drawn pixel came from; for example, column x=704 has value 23.
        for (int x = 0; x < 1024; x++) {
            for (int y = 0; y < 416; y++) {
                sheet.setRGB(x, y, x / 32 + 1);
            }
        }
        new File(assets, "csAssets/ui").mkdirs();
        ImageIO.write(sheet, "png", new File(assets, "csAssets/ui/sprites.png"));
        // The sheet is written to csAssets/ui/sprites.png under the temp dir, and the URL base
        // points there with its trailing slash stripped, so the drawing below reads this sheet
        // rather than the one load points at.
        State.instance().setAssetsUrlBase(assets.toURI().toString().replaceAll("/$", ""));

        // Thirty freshly initialised puzzles; for each, sweeping all 16 inputs must open the door
        // exactly once.
        for (int n = 0; n < 30; n++) {
            BitwiseOperatorPuzzle p = new BitwiseOperatorPuzzle(new JSONObject().put("id", "bitwise"));
            int opened = 0;

            p.init(room.getId(), instance);
            for (int combination = 0; combination < 16; combination++) {
                for (int t = 0; t < 4; t++) {
                    // Bit t of combination sets trigger t; for example, combination 5 (0101) turns
                    // triggers 0 and 2 on and triggers 1 and 3 off.
                    tagged(room, "bitwise", "trigger", t).setCurrentState((combination >> t & 1) == 1 ? "on" : "off");
                }
                p.inspectTriggers(null);
                opened += door.getCurrentState().equals("open") ? 1 : 0;
            }
            assertEquals(1, opened, "the output is one of the 16 combinations");
        }

        // The array is indexed by operator number m, and the check below expects the operator
        // picture at column 768 + 32 * mapping[m], so mapping[m] = 2 means column 832.
        Integer[] mapping = (Integer[]) instance.getRuntimeProperty(KEY + "instance.tile.puzzle.bitwise.operator.mapping");
        BitwiseOperatorPuzzle p = new BitwiseOperatorPuzzle(new JSONObject().put("id", "bitwise"));

        p.init(room.getId(), instance);
        for (int m = 0; m < 6; m++) {
            BufferedImage table = p.drawTruthTable(m);
            StringBuilder row = new StringBuilder();

            for (int c = 0; c < 4; c++) {
                // Samples x = 32, 96, 160 and 224 on row y = 208, one per input pair in the order
                // of outputs; a sample counts as 1 when it came from sheet column 704.
                row.append(sprite(table, 32 + 64 * c, 208) == 704 ? 1 : 0);
            }
            assertEquals(768 + 32 * mapping[m], sprite(table, 288, 88), "table " + m + " shows the sprite a puzzle computing operator " + m + " shows");
            assertEquals(outputs[m], row.toString(), "and that operator's outputs");
        }
    }

    /** The x of the sprite-sheet column an image pixel was drawn from. */
    private static int sprite(BufferedImage image, int x, int y) {
        // Masks off the alpha byte and removes the +1; for example, value 23 gives (23 - 1) * 32 =
        // 704.
        return ((image.getRGB(x, y) & 0xFFFFFF) - 1) * 32;
    }

    @Test
    public void bubbleSortChangesNothingPerTick() throws Exception {
        TileBasedRoom room = load(2, "sort", false);
        // Serialising the whole placeable cache before and after means any change in any room
        // shows up as a string difference.
        String before = instance.getPlaceableItemCache().toJSONObject().toString();

        // Every room, not only the sorting one, is updated once with 1000.
        rooms.values().forEach(r -> r.update(1000));
        assertEquals(before, instance.getPlaceableItemCache().toJSONObject().toString());
        assertTrue(State.instance().getGame().requests.isEmpty());
    }

    /** Spawns the "tiled" descriptor, builds its rooms, and returns the first room holding that puzzle (with or without a link). */
    private TileBasedRoom load(long seed, String puzzle, boolean linked) throws Exception {
        // The puzzle definitions are copied into the tile folder, and the UI manifest, assets URL
        // base and update command are set, before the dungeon is spawned.
        JSONObject data = DungeonFixture.setUp(dir);
        File sample = new File(DungeonFixture.WORLD, "puzzleTiles/puzzles.json");

        Files.copy(sample.toPath(), new File(dir, TileBasedDungeonHelper.TILE_FOLDER + sample.getName()).toPath());
        State.instance().getWorld().setManifest(new Manifest(new JSONObject().put("IMG", new JSONObject().put("UI", "ui.sprites"))));
        // Points asset loading at this module's src/main/resources, as a file URI without its
        // trailing slash.
        State.instance().setAssetsUrlBase(new File("src/main/resources").getAbsoluteFile().toURI().toString().replaceAll("/$", ""));
        State.instance().getGame().registerCommand(new PuzzleStateUpdateCommand());
        // The seed is written into the descriptor before spawning, and the instance id 12 matches
        // the one join gives characters and messages checks.
        instance = DungeonFixture.spawn(new TileBasedDungeonSpawner(), data.getJSONObject("tiled").put("seed", seed), 12);
        rooms = TileBasedDungeonHelper.loadRooms(instance);

        for (TileBasedRoom room : rooms.values()) {
            // Matches the puzzle id as it appears in the serialised metadata, so a room holding
            // several puzzles can match any of them; the presence of the link must also equal
            // linked.
            if (room.getMetadata().toString().contains("\"id\":\"" + puzzle + "\"") && room.getMetadata().has("externalPuzzleLink") == linked) {
                return room;
            }
        }

        // Reached when no room fits, which fails the test.
        throw new AssertionError("no room with " + puzzle);
    }

    /**
     * Returns the placeable of this room and puzzle whose puzzle.<role> tag equals rank; for
     * example, role trigger with rank 1 finds trigger 1. The -1 defaults keep untagged items from
     * matching, and null comes back when nothing matches.
     */
    private PlaceableItemInstance tagged(TileBasedRoom room, String puzzle, String role, int rank) {
        for (PlaceableItemInstance p : instance.getPlaceableItemCache().list()) {
            JSONObject u = p.getUserDefinedData();

            if (u != null && u.optInt(KEY + "room.id", -1) == room.getId() && puzzle.equals(u.optString(KEY + "puzzle.id")) && u.optInt(KEY + "puzzle." + role, -1) == rank) {
                return p;
            }
        }

        return null;
    }

    /**
     * Any state other than on becomes on.
     */
    private void flip(TileBasedRoom room, String puzzle, int trigger) {
        PlaceableItemInstance s = tagged(room, puzzle, "trigger", trigger);
        s.setCurrentState(s.getCurrentState().equals("on") ? "off" : "on");
    }

    /**
     * Puts the character in instance 12 so instance-wide messages reach it, makes it the account's
     * active character, and records it for tearDown.
     */
    private PlayerCharacter join(String name) {
        Account account = new Account(name, 800, 600);
        PlayerCharacter pc = new PlayerCharacter(new JSONObject().put("name", name).put("instanceId", 12), account);

        account.setActiveCharacter(pc);
        State.instance().addCharacter(pc);
        players.add(pc);

        return pc;
    }

    /** The player's new messages, sorted, as "MODE puzzleId [uiComponent|state]"; instance 12 is checked on the way. */
    private static List<String> messages(PlayerCharacter pc) throws Exception {
        // Each message is a mode byte (0 INIT, 1 DESTRUCT, 2 UPDATED), the instance id as a long,
        // a skipped short, the puzzle id, and a second string for every mode except DESTRUCT. The
        // list is cleared afterwards so the next call sees only later messages.
        List<String> out = new ArrayList<String>();

        for (byte[] m : pc.getAccount().getConnection().messages) {
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(m));
            int mode = in.read();
            assertEquals(12, in.readLong());
            in.readShort();
            out.add(new String[] {"INIT", "DESTRUCT", "UPDATED"}[mode] + " " + in.readUTF() + (mode == 1 ? "" : " " + in.readUTF()));
        }

        pc.getAccount().getConnection().messages.clear();
        out.sort(null);

        return out;
    }
}
