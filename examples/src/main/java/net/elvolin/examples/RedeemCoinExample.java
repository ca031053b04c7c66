/*
 * Loads the item definitions of examples/world/coins.json into a one-world state. It gives Alice's
 * character a four-slot inventory block 2 with the named coin in slot 0 and passes
 * RedeemCoinCommand a one-byte request holding the slot index. It then lists what the command
 * queued on the game. Requests carrying a currency print the character, amount and reason item;
 * the others print the account, character, count and slot.
 */
package net.elvolin.examples;

import java.util.Map;

import org.json.JSONObject;

import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.currency.gsc.command.RedeemCoinCommand;
import net.elvolin.state.Account;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.ItemDefinitions.ItemDefAndStackSize;
import net.elvolin.state.item.ItemInstance;
import net.elvolin.util.FileUtils;

/** Host for 002_gsc's RedeemCoinCommand. Args: the coin put in slot 0 (e.g. COIN.SILVER) and the slot index sent. */
public class RedeemCoinExample {
    public static void main(String[] args) {
        FileUtils.setBaseFilePath("examples/world");
        World world = new World(1);
        world.setItemDefinitions(new ItemDefinitions(FileUtils.getJSONArray("coins.json")));
        State.instance().setWorld(world);

        Account account = new Account("alice", 800, 600);
        PlayerCharacter pc = new PlayerCharacter(new JSONObject().put("name", "Alice"), account);
        // Only slot 0 holds an item, so sending index 1 to 3 points the command at an empty slot.
        pc.setInventoryBlock(2, new ItemInstance[] { new ItemInstance(world.getItemDefinitions().getItemDef(args[0])), null, null, null });
        account.setActiveCharacter(pc);

        // The slot index is the whole payload; Byte.parseByte takes only -128 to 127 and throws
        // NumberFormatException otherwise.
        new RedeemCoinCommand().handle(new CommandRequest(account.getConnection(), new byte[] { Byte.parseByte(args[1]) }));

        // Each queued request is a name paired with its CommandProperties, and the loop below
        // splits them on whether a currency key is present.
        System.out.println(State.instance().getGame().requests.size() + " request(s) queued");
        for (Map.Entry<String, CommandProperties> r : State.instance().getGame().requests) {
            CommandProperties p = r.getValue();
            if (p.contains("currency")) {
                System.out.println(r.getKey() + " character=" + p.getCharacter("character").getName() + " currency=" + p.get("currency")
                        + " reason=" + ((ItemDefAndStackSize) p.get("reason")).item.getItemId());
            } else {
                System.out.println(r.getKey() + " account=" + ((Account) p.get("account")).getAccountName() + " character=" + p.getCharacter("character").getName()
                        + " count=" + p.getInt("count") + " slotIndex=" + p.getInt("slotIndex") + " slotType=" + p.getInt("slotType"));
            }
        }
    }
}
