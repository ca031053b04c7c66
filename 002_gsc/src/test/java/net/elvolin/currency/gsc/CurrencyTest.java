/*
 * Exercises Currency in copper, silver and gold: parsing, arithmetic with carries and borrows,
 * rounding, conversion to coin stacks and back, and its 8-byte form. The expected totals show 100
 * copper to a silver and 100 silver to a gold.
 */
package net.elvolin.currency.gsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.ItemDefinitions.ItemDefAndStackSize;
import net.elvolin.state.item.ItemInstance;

class CurrencyTest {
    @AfterEach
    void resetState() {
        // Clears the world that the first test puts on the shared State singleton, so that later
        // tests do not see it.
        State.instance().setWorld(null);
    }

    /**
     * The boolean from fromString is dropped here; only the resulting amounts are checked.
     */
    private static Currency parse(String s) {
        Currency c = new Currency();
        c.fromString(s);
        return c;
    }

    @Test
    void parsesComputesAndTurnsIntoCoinsAndBack() throws Exception {
        World world = new World(1);
        // Registers the three coin ids from which the coin stacks below are built.
        world.setItemDefinitions(new ItemDefinitions(new JSONArray("[{id:'COIN.COPPER'},{id:'COIN.SILVER'},{id:'COIN.GOLD'}]")));
        State.instance().setWorld(world);

        Currency a = parse("3g 20s 5c");
        Currency b = parse("250c");
        assertEquals("0g 2s 50c", b.toString());

        // Each operation works on a fresh clone, so a keeps 3g 20s 5c throughout.
        Currency c = (Currency) a.clone();
        c.add(b);
        assertEquals("3g 22s 55c", c.toString());
        c = (Currency) a.clone();
        c.subtract(b);
        assertEquals("3g 17s 55c", c.toString());
        // 3g 17s 55c is 3 * 10000 + 17 * 100 + 55 = 31755 copper.
        assertEquals(31755, c.toPrimitive());
        c = (Currency) a.clone();
        c.multiply(3);
        assertEquals("9g 60s 15c", c.toString());

        List<ItemInstance> coins = new ArrayList<ItemInstance>();
        StringBuilder stacks = new StringBuilder();
        for (Object o : parse("130g 1c").toItems()) {
            ItemDefAndStackSize s = (ItemDefAndStackSize) o;
            stacks.append(s.item.getItemId()).append('x').append(s.stackSize).append(' ');
            coins.add(new ItemInstance(s.item, s.stackSize));
        }
        // 130 gold splits into stacks of at most 64 (64 + 64 + 2), copper comes first and a zero
        // silver amount yields no stack.
        assertEquals("COIN.COPPERx1 COIN.GOLDx64 COIN.GOLDx64 COIN.GOLDx2 ", stacks.toString());
        Currency back = new Currency();
        back.fromItems(coins);
        assertEquals("130g 0s 1c", back.toString());

        byte[] bytes = a.toBytes();
        assertEquals(8, bytes.length);
        // The bytes hold a's copper total, 3 * 10000 + 20 * 100 + 5 = 32005, as a big-endian
        // double.
        assertEquals(32005d, new DataInputStream(new ByteArrayInputStream(bytes)).readDouble());
    }

    @Test
    void carriesCascadeUpwardAndNegativesBorrow() {
        Currency c = parse("99s 150c");
        assertEquals("1g 0s 50c", c.toString());
        // From 10050 copper, subtracting 70 borrows across units to reach 9980.
        c.addCopper(-70);
        assertEquals("0g 99s 80c", c.toString());
        c.fromPrimitive(12345);
        assertEquals("1g 23s 45c", c.toString());
    }

    @Test
    void multiplyByFractionRoundsToNearestCopper() {
        Currency c = parse("1s 5c");
        c.multiply(0.5);
        // 105 copper halved is 52.5, which rounds up to 53.
        assertEquals("0g 0s 53c", c.toString());
    }

    @Test
    void fromStringKeepsUnmatchedUnitsAndRejectsLeadingMinus() {
        Currency c = parse("4g 7s 9c");
        // The leading minus makes fromString report false, yet 2s still replaces 7s while gold and
        // copper, absent from the string, stay as they were.
        assertFalse(c.fromString("-2s"));
        assertEquals("4g 2s 9c", c.toString());
    }
}
