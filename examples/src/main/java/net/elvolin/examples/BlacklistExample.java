/*
 * Runs the default account blacklist outside the server. It loads the list by class name, then
 * blacklists and unblacklists one account. Between those steps it picks up a hand edit of
 * blacklist.txt by polling for external changes. Each step prints the in-memory answers next to
 * the file's lines, and the superuser admin is appended by hand to show how the list treats that
 * account.
 */
package net.elvolin.examples;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.account.IAccountBlacklist;
import net.elvolin.util.FileUtils;

/** Host for 005_blacklist. Args: the folder holding blacklist.txt, an account to add and remove, an account added by hand. */
public class BlacklistExample {
    public static void main(String[] args) throws Exception {
        // Relative file paths resolve against this folder, where blacklist.txt sits.
        FileUtils.setBaseFilePath(args[0]);
        File file = new File(args[0], "blacklist.txt");
        World world = new World(1);
        world.setWorldConfigProperty("account.blacklist.denied.message", "You are banned from this world.");
        State.instance().setWorld(world);
        State.instance().setSuperUser("admin", true);

        // Built by name through its no-argument constructor, so only the interface is compiled
        // against.
        IAccountBlacklist list = (IAccountBlacklist) Class.forName("net.elvolin.state.account.defaults.blacklist.DefaultAccountBlacklist").getDeclaredConstructor().newInstance();
        list.initBlacklist();
        System.out.println("init: " + list.blackListCount() + " entries, isBlackList " + list.isBlackList());

        list.blackList(args[1]);
        // Prints the state's kick record right after blacklisting.
        System.out.println("blackList " + args[1] + ": kicked " + State.instance().kicks + ", isBlackListed " + list.isBlackListed(args[1]) + ", file " + Files.readAllLines(file.toPath()));

        // Puts a second between the list's own write and the hand edit.
        Thread.sleep(1000);
        Files.write(file.toPath(), (args[2] + "\nadmin\n").getBytes(), StandardOpenOption.APPEND);
        // Before polling, the list answers from memory, not from the edited file.
        System.out.println("hand edit: file " + Files.readAllLines(file.toPath()) + ", isBlackListed " + args[2] + " before poll " + list.isBlackListed(args[2]));
        list.checkForExternalChanges();
        System.out.println("after checkForExternalChanges: " + list.blackListCount() + " entries, isBlackListed " + args[2] + " " + list.isBlackListed(args[2]) + ", superuser admin " + list.isBlackListed("admin"));

        list.unBlackList(args[1]);
        System.out.println("unBlackList " + args[1] + ": isBlackListed " + list.isBlackListed(args[1]) + ", file " + Files.readAllLines(file.toPath()));
    }
}
