/*
 * Tests the GM commands that save a starter tile's quadrants as room files and reset one quadrant.
 * setUp registers the 64 × 64 starter tile as instance 50, and instance 51 shares its terrain and
 * placeables but has no properties. answer builds an account whose character stands in a given
 * instance, grants GM only to "gm", and handles the command. It then reads the first reply byte as
 * true or false, or "none" when there is no reply. tearDown clears the GM flag and the fixture
 * globals.
 */
package net.elvolin.server.worldgen.procedural.command;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import net.elvolin.command.Command;
import net.elvolin.command.CommandRequest;
import net.elvolin.net.Connection;
import net.elvolin.server.worldgen.procedural.DungeonFixture;
import net.elvolin.server.worldgen.procedural.instance.tile.TileBasedDungeonSpawner;
import net.elvolin.server.worldgen.procedural.instance.tile.room.TileBasedRoomSpawner;
import net.elvolin.state.Account;
import net.elvolin.state.State;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DungeonTileCommandsTest {
    @TempDir
    File dir;

    private JSONObject data;
    private Instance starter;

    @BeforeEach
    public void setUp() throws Exception {
        data = DungeonFixture.setUp(dir);
        starter = DungeonFixture.starterTile(50);
        State.instance().getWorld().addInstance(starter);
        // Instance 51 lacks isDungeonStarterTile, so the commands treat it as outside a starter
        // tile.
        State.instance().getWorld().addInstance(new Instance(51, starter.getTerrain(), new JSONObject(), starter.getPlaceableItemCache()));
    }

    @AfterEach
    public void tearDown() {
        State.instance().setGm("gm", false);
        DungeonFixture.tearDown();
    }

    @Test
    public void aGmSavesTheFourQuadrantsAsRoomFilesAndResetsOne() throws Exception {
        assertEquals("true", answer(new InvokeSaveTileDialogCommand(), "gm", 50, ""));
        assertEquals("true", answer(new SaveDungeonTileCommand(), "gm", 50, ""));

        // 0.json to 3.json already exist, so the four quadrants are saved as 4.json to 7.json,
        // with quadrant 0 first.
        JSONObject saved = FileUtils.getJSONObject("dungeonTiles/4.json");
        TileBasedRoomSpawner read = new TileBasedRoomSpawner("4.json", saved);
        assertTrue(new File(dir, "dungeonTiles/7.json").exists());
        assertTrue(read.isStarterTile() && read.getRoomDimensions() == 32);
        assertEquals("{\"x\":15,\"y\":8}", read.getDungeonMetadata().get("spawn").toString());
        assertEquals(FileUtils.getJSONObject("dungeonTiles/0.json").get("terrain").toString(), saved.get("terrain").toString());
        // Three placeables are kept: a ladder and two lamps. The gates are dropped from the saved
        // room.
        assertEquals(3, saved.getJSONArray("placeables").length(), "ladder and lamps, no gates");

        byte[] before = starter.getTerrain().getElevationData().clone();
        // The argument "1" picks quadrant 1, the one at x 32 to 63 and y 0 to 31.
        assertEquals("true", answer(new ResetStarterTileInstanceCommand(), "gm", 50, "1"));
        // Two placeable removals come before the single terrain edit.
        assertEquals("[CORE.COMMAND.REMOVE.PLACEABLE.ITEM, CORE.COMMAND.REMOVE.PLACEABLE.ITEM, CORE.COMMAND.EDIT.TERRAIN]",
                State.instance().getGame().requests.stream().map(r -> r.getKey()).collect(java.util.stream.Collectors.toList()).toString(), "glyph and lamp removed, gates kept");

        for (int i = 0; i < before.length; i++) {
            // The elevation array is indexed x × 64 + y. Only cells with x from 33 to 62 and y
            // from 1 to 30 are zeroed, so quadrant 1's border cells and the other quadrants keep
            // their heights.
            int x = i / 64, y = i % 64;
            assertEquals(x > 32 && x < 63 && y > 0 && y < 31 ? 0 : before[i], starter.getTerrain().getElevationData()[i], x + "," + y);
        }

        // Room file 7 now exists, yet resetting from it is refused.
        assertEquals("false", answer(new ResetStarterTileInstanceCommand(), "gm", 50, "7"));

        // 0.json, 1.json and 2.json are deleted, so the tiled dungeon below must build from 3.json
        // and the newly saved 4.json to 7.json.
        for (int i = 0; i < 3; i++) {
            assertTrue(new File(dir, "dungeonTiles/" + i + ".json").delete());
        }

        assertTrue(DungeonFixture.spawn(new TileBasedDungeonSpawner(), data.getJSONObject("tiled"), 12).getInstanceProperties().has("spawn"), "the saved starter tile spawns");
    }

    @Test
    public void outsideAStarterTileOrAsAPlayerEveryCommandAnswersFalse() {
        for (Command c : new Command[] {new InvokeSaveTileDialogCommand(), new SaveDungeonTileCommand(), new ResetStarterTileInstanceCommand()}) {
            assertEquals("false", answer(c, "gm", 51, "1"));
            // SaveDungeonTileCommand sends a player no reply at all, while the other two answer
            // false.
            assertEquals(c instanceof SaveDungeonTileCommand ? "none" : "false", answer(c, "player", 50, "1"), "GmOnlyCommand drops a player's request");
        }

        // The folder still holds only the four copied room files.
        assertEquals(4, new File(dir, "dungeonTiles").list().length, "nothing saved");
        assertTrue(State.instance().getGame().requests.isEmpty());
    }

    private static String answer(Command command, String name, long instanceId, String argument) {
        Account account = new Account(name, 800, 600);
        account.setActiveCharacter(new PlayerCharacter(new JSONObject().put("name", name).put("instanceId", instanceId), account));
        State.instance().setGm(name, name.equals("gm"));
        command.handle(new CommandRequest(account.getConnection(), argument.getBytes(StandardCharsets.UTF_8)));
        Connection c = account.getConnection();
        // The first byte of the first message is read as a boolean: nonzero is "true".
        return c.messages.isEmpty() ? "none" : String.valueOf(c.messages.get(0)[0] != 0);
    }
}
