/*
 * Checks that redeeming the coin in the inventory slot named by a single request byte queues a
 * removal of that coin followed by a currency credit on the shared game queue, and that an empty
 * or absent slot queues nothing.
 */
package net.elvolin.currency.gsc.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.state.Account;
import net.elvolin.state.State;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.ItemDefinitions.ItemDefAndStackSize;
import net.elvolin.state.item.ItemInstance;

class RedeemCoinCommandTest {
    private final Account account = new Account("alice", 800, 600);
    /**
     * A gold coin whose tool.consumes is 2, the same value as the removal count expected below.
     */
    private final Item gold = new Item(new JSONObject("{id:'COIN.GOLD',subType:'GOLD',tool:{consumes:2}}"));

    @AfterEach
    void resetState() {
        // The request queue lives on the State singleton, so it must be emptied between tests.
        State.instance().getGame().requests.clear();
    }

    /**
     * Builds a new character on each call, with block 2 holding an empty slot 0 and the coin in
     * slot 1, so every send starts from the same inventory.
     */
    private void send(int slotIndex) {
        PlayerCharacter pc = new PlayerCharacter(new JSONObject(), account);
        pc.setInventoryBlock(2, new ItemInstance[] { null, new ItemInstance(gold) });
        account.setActiveCharacter(pc);
        // The request body is just the slot byte.
        new RedeemCoinCommand().handle(new CommandRequest(account.getConnection(), new byte[] { (byte) slotIndex }));
    }

    @Test
    void slotByteQueuesRemovalThenFaceValue() {
        send(1);

        // The removal must be queued before the credit.
        assertEquals(2, State.instance().getGame().requests.size());
        assertEquals("CORE.COMMAND.REMOVE.INVENTORY.ITEM", State.instance().getGame().requests.get(0).getKey());
        CommandProperties removal = State.instance().getGame().requests.get(0).getValue();
        assertSame(account, removal.get("account"));
        assertEquals(2, removal.getInt("count"));
        assertEquals(1, removal.getInt("slotIndex"));
        assertEquals(2, removal.getInt("slotType"));
        assertEquals("CORE.COMMAND.ALTER.CURRENCY", State.instance().getGame().requests.get(1).getKey());
        CommandProperties credit = State.instance().getGame().requests.get(1).getValue();
        // The credit is the coin's face value of one gold, with the coin definition given as the
        // reason.
        assertEquals("1g 0s 0c", credit.get("currency").toString());
        assertSame(gold, ((ItemDefAndStackSize) credit.get("reason")).item);
    }

    @Test
    void emptyOrMissingSlotQueuesNothing() {
        send(0);
        // Slot 7 lies beyond the two slots of block 2.
        send(7);
        assertTrue(State.instance().getGame().requests.isEmpty());
    }
}
