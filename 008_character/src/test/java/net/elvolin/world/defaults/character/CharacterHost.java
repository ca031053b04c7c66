/*
 * Builds the fixture for the DefaultCharacterStats tests. The world gets item, modifier and
 * advancement definitions from DEFS, a faction 3 starting at standing 200, and a new 16x16
 * instance per host. A player holding the ring in inventory block 0 stands at (5,5) and an NPC at
 * (6,5), each joined to new stats. The world and the registered commands sit on the State
 * singleton, so reset must run after each test; copy rebuilds the player to test save and load.
 */
package net.elvolin.world.defaults.character;

import net.elvolin.state.Account;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.achievement.AchievementDefinitions;
import net.elvolin.state.character.Character;
import net.elvolin.state.character.NonPlayerCharacter;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.character.advancement.Advancements;
import net.elvolin.state.character.modifier.ModifierDefinitions;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.ItemInstance;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.politics.Faction;
import net.elvolin.world.politics.Politics;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONObject;

/** Joins a player (ring in block 0) and an NPC to their stats as the engine does, each host in its own instance. */
final class CharacterHost {
    /**
     * This package prefix replaces %1$s in each modifier class name.
     */
    static final String M = "net.elvolin.world.defaults.character.modifier.";
    /**
     * The tests' numbers come from here. The ring adds 0.25 health increase and a 0.2 defense
     * bonus, and the sword deals exactly 20 with an all-ones ematrix. The bow charges for 3000 ms
     * and the potion recharges for 2000 ms. TOUGH adds 0.125 health increase, and HARDY requires
     * TOUGH.
     */
    static final JSONObject DEFS = new JSONObject("""
        {"items": [
          {"id": "ring", "props": {"effects": {"healthIncrease": 0.25, "defenseBonus": 0.2, "staminaRegenIncrease": 1}}},
          {"id": "sword", "type": "SWORD", "weapon": {"damage": {"exact": 20}, "range": 1, "ematrix": [1, 1, 1, 1, 1, 1, 1, 1, 1]}},
          {"id": "bow", "weapon": {"charge": 3000}}, {"id": "potion", "weapon": {"recharge": 2000}}],
         "modifiers": [
          {"id": "BUFF.VIGOUR", "class": "%1$sCharacterStatModifier", "duration": 10000, "value": 0.5, "valueType": 0, "statType": "healthIncrease"},
          {"id": "BUFF.MENDING", "class": "%1$sHealthOverTimeModifier", "duration": 5000, "mode": 1, "valueMode": 1, "value": 5, "interval": 1000},
          {"id": "DEBUFF.WEARY", "class": "%1$sStaminaOverTimeModifier", "duration": 5000, "mode": 0, "valueMode": 0, "value": 0.1, "interval": 1000},
          {"id": "CURSE.UNDEATH", "class": "%1$sTurnUndeadModifier", "duration": 20000, "dispellable": true},
          {"id": "DEBUFF.INTOXICATED", "class": "%1$sIntoxicatedModifier"}, {"id": "DEBUFF.SATED", "class": "%1$sSatedModifier"}],
         "advancements": [{"id": "TOUGH", "effects": {"healthIncrease": 0.125}},
          {"id": "HARDY", "prerequisite": "TOUGH", "effects": {"healthRegenIncrease": 2}}]}
        """.formatted(M));
    /**
     * The counter is shared by all hosts and never reset, so each host's instance and terrain get
     * an id no earlier host used.
     */
    static long instances;

    final JSONObject def;
    final PlayerCharacter pc;
    final NonPlayerCharacter npc;
    final DefaultCharacterStats stats;

    /** Loads saved stats when given. */
    CharacterHost(JSONObject saved) {
        // The pre-increment makes the first id 1.
        long id = ++instances;
        World world = new World(1);
        Politics politics = new Politics(null);

        politics.addFaction(3, new Faction(new JSONObject().put("initialStanding", 200)));
        world.setPolitics(politics);
        world.setItemDefinitions(new ItemDefinitions(DEFS.getJSONArray("items")));
        world.setModifierDefinitions(new ModifierDefinitions(DEFS.getJSONArray("modifiers")));
        world.setAdvancements(new Advancements(DEFS.getJSONArray("advancements")));
        world.setAchievementDefinitions(new AchievementDefinitions());
        world.addInstance(new Instance(id, new Terrain(id, new short[256], new byte[256], new byte[256], null, null, 1), new JSONObject(), null));
        State.instance().setWorld(world);
        // These commands stay registered on the game after reset, which clears only the world and
        // the requests.
        State.instance().getGame().registerCommand(new DefaultCharacterStatAlterFactionStandingCommand());
        State.instance().getGame().registerCommand(new DefaultCharacterStatModifierChangeCommand());

        // Base health 100 with the ring's 0.25 gives a maximum of 125; adding TOUGH's 0.125 gives
        // 137.5, which the tests read as 137.
        def = new JSONObject().put("name", "Ada").put("instanceId", id).put("x", 5).put("y", 5)
                .put("baseHealth", 100).put("baseStamina", 100).put("baseHealthRegenRate", 4).put("baseStaminaRegenRate", 2);
        pc = new PlayerCharacter(def, new Account("ada", 1, 1));
        npc = new NonPlayerCharacter(new JSONObject().put("npcId", 7).put("instanceId", id).put("x", 6).put("y", 5).put("orientation", 3).put("baseHealth", 60));
        // The ring is set before join, so the stats built there already see it.
        pc.setInventoryBlock(0, new ItemInstance[] { new ItemInstance(item("ring")) });
        // Only the player is added to State; the NPC is reached through the npc field.
        State.instance().addCharacter(pc);
        stats = join(pc, saved);
        join(npc, null);
    }

    /** Stats of a copy of the player (ring in block 0, not connected) loaded from saved. */
    DefaultCharacterStats copy(JSONObject saved) {
        PlayerCharacter copy = new PlayerCharacter(def, new Account("ada", 1, 1));

        // The copy shares the original's block 0 array, so its maximum health counts the same
        // ring.
        copy.setInventoryBlock(0, pc.getInventoryBlock(0));
        return join(copy, saved);
    }

    /**
     * Links stats and character both ways, loads saved values if any, then runs init and
     * initMetrics in that order; with saved null the definition's base values stand.
     */
    static DefaultCharacterStats join(Character c, JSONObject saved) {
        DefaultCharacterStats stats = new DefaultCharacterStats();

        stats.setCharacter(c);
        c.setCharacterStats(stats);

        if (saved != null) {
            stats.fromJSONObject(saved);
        }

        stats.init();
        stats.initMetrics();
        return stats;
    }

    static Item item(String id) {
        return State.instance().getWorld().getItemDefinitions().getItemDef(id);
    }

    /** Resets what the hosts set on the State singleton and the stats statics. */
    static void reset() {
        // Also sets both stats statics back to -1; the instance counter and the registered
        // commands are kept.
        State.instance().setWorld(null);
        State.instance().getGame().requests.clear();
        DefaultCharacterStats.REGEN_INTERVAL = -1;
        DefaultCharacterStats.ADV_COST_CEILING = -1;
    }
}
