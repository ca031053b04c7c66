/*
 * Builds a 32x32 terrain whose elevations follow (column + row) % 4 and joins a GM account and a
 * player account. It loads the elevation edit command by reflection, registers it, and feeds it
 * one request packed from the numeric arguments on behalf of the chosen sender. It then prints
 * every entry of the elevation array that differs from a copy taken before the request. Last, it
 * reads the first two shorts of each message queued on each connection.
 */
package net.elvolin.examples;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.json.JSONObject;

import net.elvolin.command.Command;
import net.elvolin.command.CommandRequest;
import net.elvolin.state.Account;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.terrain.Terrain;

/**
 * Host for EditElevationCommand: a 32x32 terrain (four 16x16 chunks, elevation (x + y) % 4) in
 * instance 1, a GM "gm" editing around (10,10) on a 20x20 screen who sees chunks 0 and 1, and a
 * player "pl" who sees chunk 2. Args: sender (gm|pl), elevation, x, y, width, height as the
 * client sends them (x and y relative to the editing location minus half the screen).
 */
public class ElevationEditorExample {
    public static void main(String[] args) throws Exception {
        int size = 32;
        byte[] elevation = new byte[size * size];

        for (int i = 0; i < elevation.length; i++) {
            // i % size is the column and i / size the row; for example i = 35 gives column 3, row
            // 1, so (3 + 1) % 4 = 0.
            elevation[i] = (byte) ((i % size + i / size) % 4);
        }

        // The copy is taken before the array goes into the Terrain, so only changes made later in
        // this same array show up at the comparison.
        byte[] before = elevation.clone();
        Terrain terrain = new Terrain(1, new short[size * size], elevation, new byte[size * size], null, null, 0);
        World world = new World(0);
        world.addInstance(new Instance(1, terrain, new JSONObject(), null));
        State.instance().setWorld(world);

        Account gm = join("gm", "[0,1]");
        gm.getEditingLocation().set(10, 10);
        Account pl = join("pl", "[2]");
        State.instance().setGm("gm", true);

        // The command needs a public no-argument constructor, and it is registered with the game
        // before handle is called.
        Command command = (Command) Class.forName("net.elvolin.elevation.editor.simple.command.EditElevationCommand").getConstructor().newInstance();
        State.instance().getGame().registerCommand(command);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Packet layout, all big-endian: byte elevation, short x, short y, byte width, byte
        // height; writeByte keeps only the low 8 bits, so 200 arrives as the byte 0xC8.
        out.writeByte(Integer.parseInt(args[1]));
        out.writeShort(Integer.parseInt(args[2]));
        out.writeShort(Integer.parseInt(args[3]));
        out.writeByte(Integer.parseInt(args[4]));
        out.writeByte(Integer.parseInt(args[5]));
        // Any first argument other than "gm" sends as the player.
        Account sender = args[0].equals("gm") ? gm : pl;
        // The request carries the sender's connection, and replies end up on that connection's
        // messages list.
        command.handle(new CommandRequest(sender.getConnection(), bytes.toByteArray()));

        System.out.println("changed tiles (x,y: before -> after):");
        for (int i = 0; i < elevation.length; i++) {
            if (before[i] != elevation[i]) {
                System.out.println("  " + i / size + "," + i % size + ": " + before[i] + " -> " + elevation[i]);
            }
        }

        for (Account a : new Account[] {gm, pl}) {
            for (byte[] m : a.getConnection().messages) {
                DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(m));
                // The first short of each message is skipped, and the second is printed as the
                // count.
                in.readShort();
                System.out.println(a.getAccountName() + ": message length " + m.length + ", count " + in.readShort());
            }
            if (a.getConnection().messages.isEmpty()) {
                System.out.println(a.getAccountName() + ": no message");
            }
        }
    }

    /**
     * visibleChunks and name are spliced into JSON text as they stand, so visibleChunks must be a
     * JSON array literal and name a bare word that org.json accepts unquoted.
     */
    private static Account join(String name, String visibleChunks) {
        Account account = new Account(name, 20, 20);
        PlayerCharacter pc = new PlayerCharacter(new JSONObject("{name:" + name + ",instanceId:1,visibleChunks:" + visibleChunks + "}"), account);
        account.setActiveCharacter(pc);
        State.instance().addAccount(account);
        State.instance().addCharacter(pc);
        return account;
    }
}
