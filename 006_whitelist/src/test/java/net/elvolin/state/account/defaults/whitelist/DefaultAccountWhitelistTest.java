/*
 * Tests DefaultAccountWhitelist against a whitelist.txt under a temporary base path, starting with
 * no file. Adding a name saves it to the file, and removing a name kicks that account with the
 * world's denial message and rewrites the file. Hand edits are read by checkForExternalChanges or
 * reloaded before the next save. resetState undoes what the tests set on the State singleton and
 * FileUtils.
 */
package net.elvolin.state.account.defaults.whitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.util.FileUtils;

class DefaultAccountWhitelistTest {
    @TempDir
    Path dir;

    @AfterEach
    void resetState() {
        FileUtils.setBaseFilePath(System.getProperty(FileUtils.BASE_PATH_PROPERTY, System.getProperty("user.dir")));
        State.instance().setWorld(null);
        State.instance().setSuperUser("root", false);
        State.instance().kicks.clear();
    }

    /**
     * No whitelist.txt is written, so the list starts empty.
     */
    private DefaultAccountWhitelist start() {
        FileUtils.setBaseFilePath(dir.toString());
        World world = new World(1);
        world.setWorldConfigProperty("account.whitelist.denied.message", "not whitelisted");
        State.instance().setWorld(world);
        DefaultAccountWhitelist list = new DefaultAccountWhitelist();
        list.initWhitelist();
        return list;
    }

    /** Appends by hand and dates the file later than the list's own last save. */
    private void handEdit(String line) throws Exception {
        File f = dir.resolve("whitelist.txt").toFile();
        long saved = f.lastModified();
        // CREATE lets the append work even if no save has written the file yet.
        Files.write(f.toPath(), line.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        f.setLastModified(saved + 2000);
    }

    @Test
    void addRemoveKicksAndHandEditsArePolled() throws Exception {
        DefaultAccountWhitelist list = start();
        // The superuser passes isWhiteListed even though no name is on the list.
        State.instance().setSuperUser("root", true);
        assertFalse(list.isWhiteList());
        assertTrue(list.isWhiteListed("root"));

        // Adding a name does not kick anyone.
        list.whiteList("bob");
        assertTrue(list.isWhiteListed("bob"));
        assertEquals(Arrays.asList("bob"), Files.readAllLines(dir.resolve("whitelist.txt")));

        handEdit("carol\n");
        assertFalse(list.isWhiteListed("carol"));
        list.checkForExternalChanges();
        assertTrue(list.isWhiteListed("carol"));

        list.unWhiteList("bob");
        assertFalse(list.isWhiteListed("bob"));
        // Here removal kicks, whereas in the blacklist adding kicks.
        assertEquals(Arrays.asList("bob: not whitelisted"), State.instance().kicks);
        assertEquals(Arrays.asList("carol"), Files.readAllLines(dir.resolve("whitelist.txt")));
    }

    @Test
    void handEditIsReloadedBeforeASaveRatherThanOverwritten() throws Exception {
        DefaultAccountWhitelist list = start();
        list.whiteList("bob");
        handEdit("carol\n");
        // The second add first reloads carol's hand edit, so the file keeps all three names in
        // order of addition.
        list.whiteList("dave");
        assertEquals(Arrays.asList("bob", "carol", "dave"), Files.readAllLines(dir.resolve("whitelist.txt")));
    }
}
