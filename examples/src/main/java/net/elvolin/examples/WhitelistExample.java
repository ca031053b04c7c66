/*
 * Loads DefaultAccountWhitelist by name against whitelist.txt in the given folder and exercises it
 * in order. First it initialises the list with admin as superuser. Next it adds one account and
 * shows the file. Then it appends a second account to the file by hand and checks the list before
 * and after checkForExternalChanges. Last it removes the first account and prints the kicks
 * recorded on State.
 */
package net.elvolin.examples;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.account.IAccountWhitelist;
import net.elvolin.util.FileUtils;

/** Host for 006_whitelist. Args: the folder holding whitelist.txt, an account to add and remove, an account added by hand. */
public class WhitelistExample {
    public static void main(String[] args) throws Exception {
        FileUtils.setBaseFilePath(args[0]);
        File file = new File(args[0], "whitelist.txt");
        World world = new World(1);
        // The denial message and the superuser flag are set before the whitelist is built and
        // initialised.
        world.setWorldConfigProperty("account.whitelist.denied.message", "This world is open to whitelisted accounts only.");
        State.instance().setWorld(world);
        State.instance().setSuperUser("admin", true);

        // The implementation is named only as a string, so it need only be on the runtime
        // classpath; if it is absent, Class.forName throws ClassNotFoundException.
        IAccountWhitelist list = (IAccountWhitelist) Class.forName("net.elvolin.state.account.defaults.whitelist.DefaultAccountWhitelist").getDeclaredConstructor().newInstance();
        list.initWhitelist();
        System.out.println("init: " + list.whiteListCount() + " entries, isWhiteList " + list.isWhiteList() + ", superuser admin whitelisted " + list.isWhiteListed("admin"));

        list.whiteList(args[1]);
        System.out.println("whiteList " + args[1] + ": isWhiteListed " + list.isWhiteListed(args[1]) + ", file " + Files.readAllLines(file.toPath()));

        // Waits a second between the list's own write and the hand edit, so the two writes to the
        // file are apart in time.
        Thread.sleep(1000);
        // APPEND without CREATE throws NoSuchFileException if whitelist.txt does not exist by now.
        Files.write(file.toPath(), (args[2] + "\n").getBytes(), StandardOpenOption.APPEND);
        // The isWhiteListed result here comes before any poll, for comparison with the line after
        // checkForExternalChanges.
        System.out.println("hand edit: file " + Files.readAllLines(file.toPath()) + ", isWhiteListed " + args[2] + " before poll " + list.isWhiteListed(args[2]));
        list.checkForExternalChanges();
        System.out.println("after checkForExternalChanges: " + list.whiteListCount() + " entries, isWhiteListed " + args[2] + " " + list.isWhiteListed(args[2]));

        list.unWhiteList(args[1]);
        // The kicks value on State is printed to show what removing a whitelisted account set off.
        System.out.println("unWhiteList " + args[1] + ": kicked " + State.instance().kicks + ", isWhiteListed " + list.isWhiteListed(args[1]) + ", file " + Files.readAllLines(file.toPath()));
    }
}
