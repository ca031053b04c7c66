/*
 * Exercises DefaultCharacterStats through a CharacterHost built for each test: save and load,
 * advancements, timed and over-time modifiers, undeath, and loot and restorative bonuses. It also
 * covers consumption debuffs, matrix-based attacks and regeneration, faction standing and its
 * broadcast, and item charging and recharging. Expected numbers follow from DEFS and the host's
 * base stats. reset restores the base path and the shared statics after each test.
 */
package net.elvolin.world.defaults.character;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.elvolin.state.State;
import net.elvolin.state.character.modifier.BaseModifier;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.action.BaseChargedAction;
import net.elvolin.util.FileUtils;
import net.elvolin.world.defaults.character.modifier.ex.AlreadyUndeadException;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultCharacterStatsTest {
    /**
     * With TOUGH the maximum is 100 * (1 + 0.25 + 0.125) = 137.5, read as 137, while current
     * health stays at the saved 90.
     */
    static final String SAVED = "{\"currentHealth\": 90, \"currentStamina\": 80, \"vmatrix\": [1, 1, 1, 1.5, 1, 1.5, 2, 2, 2], \"advancements\": [\"TOUGH\"]}";

    /**
     * JUnit creates a test instance per method, so each test gets its own host and stats from
     * these initialisers.
     */
    CharacterHost host = new CharacterHost(null);
    DefaultCharacterStats stats = host.stats;

    @AfterEach
    void reset() {
        FileUtils.setBaseFilePath(System.getProperty("user.dir"));
        CharacterHost.reset();
    }

    @Test
    void statsConfigNamesTheClassAndSavedStatsReadBackTheSame(@TempDir Path dir) throws Exception {
        FileUtils.setBaseFilePath(dir.toString());
        // With no stats.json under the base path the default class name is returned; the file
        // written next overrides it.
        assertEquals(DefaultCharacterStats.class.getName(), new DefaultCharacterStatsSystem().getCharacterStatsImpl());
        Files.createDirectories(dir.resolve("net.elvolin.world.defaults.character"));
        Files.writeString(dir.resolve("net.elvolin.world.defaults.character/stats.json"), "{\"characterStats\": \"my.Stats\"}");
        assertEquals("my.Stats", new DefaultCharacterStatsSystem().getCharacterStatsImpl());

        host = new CharacterHost(new JSONObject(SAVED));
        stats = host.stats;
        assertEquals(137, stats.getMaximumHealth(), "ring 0.25 and TOUGH 0.125");
        assertEquals(90, stats.getCurrentHealth());
        // VIGOUR adds 0.5 for 10000 ms, giving 100 * 1.875 = 187.5 (read as 187); after this 1000
        // ms update, 9000 ms remain.
        stats.applyModifier("BUFF.VIGOUR", null);
        stats.alterFactionStanding(3, 10);
        stats.update(1000);

        FileUtils.writeJSON("ada.json", stats.toJSONObject(), true);
        // The round trip goes through a JSON file into a copy that shares the ring, and both the
        // JSON and byte forms must match the original.
        DefaultCharacterStats back = host.copy(FileUtils.getJSONObject("ada.json"));

        assertEquals(187, back.getMaximumHealth());
        assertTrue(back.toJSONObject().similar(stats.toJSONObject()));
        assertArrayEquals(stats.toBytes(), back.toBytes());
        // The remaining 9000 ms run out the restored buff.
        back.update(9000);
        assertEquals(137, back.getMaximumHealth(), "the restored modifier undoes what it restored");
    }

    @Test
    void advancementsNeedTheirPrerequisiteAndKeepTheirDependents() {
        // HARDY is refused until TOUGH is held; its regen increase of 2 on the base rate 4 gives
        // 6.
        assertFalse(stats.addAdvancement("HARDY"));
        assertTrue(stats.addAdvancement("TOUGH"));
        assertEquals(137, stats.getMaximumHealth());
        assertTrue(stats.addAdvancement("HARDY"));
        assertEquals(6, stats.getHealthRegenRate());
        assertEquals("advancement 0 HARDY", last(host.pc.events));

        // Removing TOUGH is ignored while HARDY depends on it; removing them in reverse order
        // leaves 100 * 1.25 = 125.
        stats.removeAdvancement("TOUGH");
        assertEquals(137, stats.getMaximumHealth(), "HARDY depends on TOUGH");
        stats.removeAdvancement("HARDY");
        stats.removeAdvancement("TOUGH");
        assertEquals(125, stats.getMaximumHealth());
    }

    @Test
    void characterStatModifierShiftsItsStatOnceAndUndoesItOnExpiry() {
        assertTrue(stats.applyModifier("BUFF.VIGOUR", null));
        // 100 * (1 + 0.25 + 0.5) = 175.
        assertEquals(175, stats.getMaximumHealth());
        // VIGOUR has no dispellable flag, so this expiry leaves it active.
        stats.expireModifier("BUFF.VIGOUR", host.npc);
        stats.update(5000);
        assertTrue(stats.hasModifier("BUFF.VIGOUR"), "only dispellable ones yield to an expirer");
        // Reapplying at 5000 ms restarts the 10000 ms duration: 9999 ms later it holds, and one
        // more millisecond ends it.
        assertTrue(stats.applyModifier("BUFF.VIGOUR", null), "reapplied");
        assertEquals(175, stats.getMaximumHealth());
        stats.update(9999);
        assertEquals(175, stats.getMaximumHealth(), "reapply restarted the duration");
        stats.update(1);
        assertEquals(125, stats.getMaximumHealth());
        assertFalse(stats.hasModifier("BUFF.VIGOUR"));
    }

    @Test
    void overTimeModifiersTickByInterval() {
        // Health drops from 125 to 75. MENDING adds 5 every 1000 ms, so 999 ms adds nothing and
        // the 1000th gives 80, while WEARY takes 0.1 of 100 stamina.
        stats.modifyHealth(-50, 0, null);
        stats.applyModifier("BUFF.MENDING", null);
        stats.applyModifier("DEBUFF.WEARY", null);
        stats.update(999);
        assertEquals(75, stats.getCurrentHealth());
        stats.update(1);
        assertEquals(80, stats.getCurrentHealth());
        assertEquals(90, stats.getCurrentStamina(), "0.1 of 100 stamina");
        // 2500 ms covers two intervals, yet only one tick lands.
        stats.update(2500);
        assertEquals(85, stats.getCurrentHealth(), "one tick per update");
    }

    @Test
    void turnUndeadSetsAndClearsUndeadAndANewOneRefusesAnUndeadCharacter() {
        // The curse is dispellable, so it yields to the NPC's expiry, and the next update clears
        // undeath.
        stats.applyModifier("CURSE.UNDEATH", null);
        assertTrue(host.pc.isUndead());
        stats.expireModifier("CURSE.UNDEATH", host.npc);
        stats.update(1);
        assertFalse(host.pc.isUndead());
        assertTrue(stats.applyModifier("CURSE.UNDEATH", null));
        // A fresh apply on an undead character throws, but reloading from JSON onto the character
        // this curse made undead must not throw.
        stats.fromJSONObject(stats.toJSONObject());
        assertTrue(stats.hasModifier("CURSE.UNDEATH"), "restored onto the character it made undead");

        stats.expireModifier("CURSE.UNDEATH", host.npc);
        stats.update(1);
        host.pc.setUndead(true);
        assertThrows(AlreadyUndeadException.class, () -> stats.applyModifier("CURSE.UNDEATH", null));
    }

    @Test
    void harvestAndRestorativeBonusesScaleTheBaseOnce() {
        // A damage bonus alone leaves loot at 10. The general and sword-specific harvest bonuses
        // together turn the sword's 10 into 18.
        stats.updateStatModifier(DefaultCharacterStats.STAT_MODIFIER_MODE_ADD, "damageBonus", 0.5);
        assertEquals(10, stats.getLootAmount(10), "a damage bonus is no harvest bonus");
        stats.updateStatModifier(DefaultCharacterStats.STAT_MODIFIER_MODE_ADD, "harvestBonus", 0.25);
        stats.updateStatModifier(DefaultCharacterStats.STAT_MODIFIER_MODE_ADD, "harvestBonus_sword", 0.5);
        assertEquals(5 + 13, stats.getLootAmount(CharacterHost.item("sword"), 10));

        // A modifier whose value modifier is 0.5 turns a restorative base of 10 into 15.
        BaseModifier weary = new BaseModifier(stats, new JSONObject(), true);
        weary.setValueModifierWithApplier(0.5, null);
        assertEquals(15, stats.getRestorativeAmount(10, 11, weary));
    }

    @Test
    void everyTenthDrinkOrMealAppliesItsDebuff() {
        // The debuff must be absent before each of the first ten drinks and present only after
        // total 10. A food total of 20, also a multiple of ten, applies SATED.
        for (int total = 1; total <= 10; total++) {
            assertFalse(stats.hasModifier("DEBUFF.INTOXICATED"));
            host.pc.getMetricsManager().handleMetricUpdate("CORE.METRIC.ACTION.DRINK.CONSUMED", new JSONObject().put("total", total));
        }

        assertTrue(stats.hasModifier("DEBUFF.INTOXICATED"));
        host.pc.getMetricsManager().handleMetricUpdate("CORE.METRIC.ACTION.FOOD.CONSUMED", new JSONObject().put("total", 20));
        assertTrue(stats.hasModifier("DEBUFF.SATED"));
    }

    @Test
    void attacksFollowMatricesAndDefenceAndRegenerationNeedsLife() {
        // The sword's 20 drops to 16 after the ring's 0.2 defense bonus; the NPC at (6,5) facing 3
        // counts as the side, so 1.5 * 16 = 24.
        assertTrue(stats.attacked(host.npc, CharacterHost.item("sword")));
        assertEquals(125 - 24, stats.getCurrentHealth(), "-20 * 0.8 * 1.5 from the side");
        // From (5,6) facing 0, the NPC's hit counts double: 2 * 16 = 32.
        host.npc.getLocation().set(5, 6);
        host.npc.setOrientation((byte)0, false);
        stats.attacked(host.npc, CharacterHost.item("sword"));
        assertEquals(101 - 32, stats.getCurrentHealth(), "behind counts 2");

        // Regeneration at rate 4 first lands at 6000 ms elapsed, and at zero health a further 6000
        // ms restores nothing.
        stats.update(5999);
        assertEquals(69, stats.getCurrentHealth());
        stats.update(1);
        assertEquals(73, stats.getCurrentHealth());
        stats.modifyHealth(-100, 0, null);
        stats.update(6000);
        assertEquals(0, stats.getCurrentHealth());
    }

    @Test
    void factionStandingSeedsAndBroadcastsAndFollowsTheTables() throws IOException {
        // Faction 3 starts at 200, and 250 is level 4. One more point reaches level 5, and 8000
        // more reaches level 8.
        assertEquals(250, stats.alterFactionStanding(3, 50));
        assertEquals(4, stats.getFactionLevel(3));
        assertEquals(251, stats.alterFactionStanding(3, 1));
        assertEquals(5, stats.getFactionLevel(3));

        // The reads follow the message layout: a byte 1, the name, the faction id as a double, an
        // int 1 and the new standing.
        DataInputStream in = lastMessage();
        assertEquals(1, in.read());
        assertEquals("Ada", in.readUTF());
        assertEquals(3.0, in.readDouble());
        assertEquals(1, in.readInt());
        assertEquals(251, in.readInt());
        assertEquals("CORE.METRIC.FACTION.STANDING.ALTERED", last(host.pc.getMetricsManager().updates).getKey());

        // Buy multipliers for levels 0 to 8, falling as standing rises.
        double[] buy = { 2.0, 2.0, 1.75, 1.5, 1.0, 0.95, 0.8, 0.75, 0.5 };

        for (int level = 0; level <= 8; level++) {
            assertEquals(buy[level], stats.getBuyModifierForFactionLevel(level));
        }

        stats.alterFactionStanding(3, 8000);
        assertEquals(8, stats.getFactionLevel(3));
    }

    @Test
    void statModifierChangesBroadcastTheLiveValue() throws IOException {
        stats.addAdvancement("TOUGH");
        // The live total is the ring's 0.25 plus TOUGH's 0.125.
        assertEquals(0.375, change("healthIncrease"));
        stats.addAdvancement("HARDY");
        assertEquals(2.0, change("healthRegenIncrease"), "a Long sent as a double");
        stats.removeAdvancement("HARDY");
        assertNull(change("healthRegenIncrease"), "a total of 0 is absent");
    }

    @Test
    void chargesFireAfterTheirTimeBreakOnOtherUseAndUsedItemsRecharge() {
        Item bow = CharacterHost.item("bow");
        String[] seen = { "" };
        // The one-element array lets the anonymous class append to a value it can only capture as
        // effectively final.
        BaseChargedAction action = new BaseChargedAction(bow, "WEAPON") {
            public void actionInterrupted() { seen[0] += "interrupted "; }
            public void actionFullyCharged() { seen[0] += "charged "; }
        };

        stats.itemChargeInitiated(action);
        // The 3000 ms charge fires only once elapsed time passes 3000 ms.
        stats.update(3000);
        assertEquals("", seen[0]);
        stats.update(1);
        assertEquals("charged ", seen[0]);

        stats.itemChargeInitiated(action);
        // Using another weapon mid-charge refuses the sword, interrupts the charge and queues a
        // CHARGE.ACTION request.
        assertFalse(stats.itemUsedAsWeapon(CharacterHost.item("sword")));
        assertEquals("charged interrupted ", seen[0]);
        assertFalse(stats.isItemChargeInProgress());
        assertEquals("CORE.COMMAND.CHARGE.ACTION", last(State.instance().getGame().requests).getKey());

        Item potion = CharacterHost.item("potion");
        // The potion's 2000 ms recharge blocks reuse until the full 2000 ms have passed.
        assertTrue(stats.itemUsedAsWeapon(potion));
        assertFalse(stats.itemUsedAsWeapon(potion), "already recharging");
        stats.update(1999);
        assertTrue(stats.isRecharging(potion));
        stats.update(1);
        assertFalse(stats.isRecharging(potion));
    }

    /** The value the last message sends for the player's stat modifier key, or null when absent. */
    Double change(String key) throws IOException {
        // Reads the stat key, a byte 1 and the name, then a flag saying whether a double follows.
        DataInputStream in = lastMessage();

        assertEquals(key, in.readUTF());
        assertEquals(1, in.read());
        assertEquals("Ada", in.readUTF());
        return in.readBoolean() ? in.readDouble() : null;
    }

    DataInputStream lastMessage() {
        return new DataInputStream(new ByteArrayInputStream(last(host.pc.getAccount().getConnection().messages)));
    }

    /**
     * An empty list throws IndexOutOfBoundsException.
     */
    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
