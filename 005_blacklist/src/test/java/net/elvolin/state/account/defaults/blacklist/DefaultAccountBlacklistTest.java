/*
 * Tests DefaultAccountBlacklist against a blacklist.txt under a temporary base path. Entries load
 * from the file at init, and adding an entry kicks that account and appends it to the file.
 * Removing an entry rewrites the file, and hand edits are picked up either by
 * checkForExternalChanges or before the next save. The tests set the world and base path on shared
 * singletons, which resetState undoes.
 */
package net.elvolin.state.account.defaults.blacklist;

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

class DefaultAccountBlacklistTest {
    @TempDir
    Path dir;

    /**
     * Restores the default base path and clears the world, the root superuser flag and recorded
     * kicks, so the next test does not see this one's state.
     */
    @AfterEach
    void resetState() {
        FileUtils.setBaseFilePath(System.getProperty(FileUtils.BASE_PATH_PROPERTY, System.getProperty("user.dir")));
        State.instance().setWorld(null);
        State.instance().setSuperUser("root", false);
        State.instance().kicks.clear();
    }

    /**
     * The file is written and the denial message set before initBlacklist, because init reads
     * blacklist.txt and the kick text uses the world's message.
     */
    private DefaultAccountBlacklist start(String lines) throws Exception {
        Files.write(dir.resolve("blacklist.txt"), lines.getBytes());
        FileUtils.setBaseFilePath(dir.toString());
        World world = new World(1);
        world.setWorldConfigProperty("account.blacklist.denied.message", "banned");
        State.instance().setWorld(world);
        DefaultAccountBlacklist list = new DefaultAccountBlacklist();
        list.initBlacklist();
        return list;
    }

    /** Appends by hand and dates the file later than the list's own last save. */
    private void handEdit(String line) throws Exception {
        File f = dir.resolve("blacklist.txt").toFile();
        long saved = f.lastModified();
        Files.write(f.toPath(), line.getBytes(), StandardOpenOption.APPEND);
        // Adding 2000 ms to the old timestamp, rather than using the current time, keeps the new
        // date strictly later even where the file system stores times only to the second.
        f.setLastModified(saved + 2000);
    }

    @Test
    void addKicksRemoveSavesAndHandEditsArePolled() throws Exception {
        DefaultAccountBlacklist list = start("spammer\nroot\n");
        // root is listed in the file, but as superuser it is not reported as blacklisted.
        State.instance().setSuperUser("root", true);
        assertTrue(list.isBlackListed("spammer"));
        assertFalse(list.isBlackListed("root"));

        list.blackList("mallory");
        // The kick reads "name: message", with the world's configured denial text.
        assertEquals(Arrays.asList("mallory: banned"), State.instance().kicks);
        assertEquals(Arrays.asList("spammer", "root", "mallory"), Files.readAllLines(dir.resolve("blacklist.txt")));

        handEdit("eve\n");
        assertFalse(list.isBlackListed("eve"));
        list.checkForExternalChanges();
        assertTrue(list.isBlackListed("eve"));

        list.unBlackList("mallory");
        assertFalse(list.isBlackListed("mallory"));
        assertEquals(Arrays.asList("spammer", "root", "eve"), Files.readAllLines(dir.resolve("blacklist.txt")));
    }

    @Test
    void handEditIsReloadedBeforeASaveRatherThanOverwritten() throws Exception {
        DefaultAccountBlacklist list = start("spammer\n");
        handEdit("eve\n");
        // There is no poll here: unBlackList reloads the newer file before saving, so "eve"
        // survives the rewrite and only one entry remains.
        list.unBlackList("spammer");
        assertEquals(Arrays.asList("eve"), Files.readAllLines(dir.resolve("blacklist.txt")));
        assertEquals(1, list.blackListCount());
    }
}
