/*
 * Drives the default character stats as the engine would, but outside a server. main builds a
 * world from definitions.json, creates a player and an NPC, and attaches a stats object to each
 * through join. It then applies each action argument to the player's stats and calls report after
 * each one. report prints only what is new, using static counters into the event, request and
 * message lists. Finally the stats are saved as JSON and bytes, loaded into a fresh player copy,
 * and compared with the saved forms.
 */
package net.elvolin.examples;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.elvolin.command.CommandProperties;
import net.elvolin.math.Point;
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
import net.elvolin.state.item.action.BaseChargedAction;
import net.elvolin.util.FileUtils;
import net.elvolin.world.defaults.character.DefaultCharacterStatAlterFactionStandingCommand;
import net.elvolin.world.defaults.character.DefaultCharacterStatModifierChangeCommand;
import net.elvolin.world.defaults.character.DefaultCharacterStats;
import net.elvolin.world.defaults.character.DefaultCharacterStatsSystem;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.politics.Faction;
import net.elvolin.world.politics.Politics;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts 008_character as the engine would: reads the world from <worldDir>/character/definitions.json,
 * builds the stats class the "stats" config names for the player, loads <worldDir>/character/ada.json,
 * registers the two commands, applies the actions, writes the stats to <outFile> and reads them back.
 * Actions: adv:ID unadv:ID mod:ID expire:ID tick:MS drink:N eat:N hit:ITEM:X:Y:ORIENTATION
 * faction:ID:CHANGE charge:ITEM use:ITEM
 */
public class CharacterExample {
    /**
     * Set once in main and read again by join for the player's equipment list, so join depends on
     * main having loaded it.
     */
    static JSONObject defs;

    public static void main(String[] args) throws Exception {
        FileUtils.setBaseFilePath(args[0]);
        // Resolved against the base path set just before.
        defs = FileUtils.getJSONObject("character/definitions.json");

        World world = new World(1);
        JSONObject config = defs.getJSONObject("config");
        JSONObject factions = defs.getJSONObject("factions");
        Politics politics = new Politics(null);

        // Every config entry is copied as it stands into the world config.
        for (String key : config.keySet()) {
            world.setWorldConfigProperty(key, config.get(key));
        }

        // Faction keys are decimal strings parsed as long ids, so "3" becomes faction 3.
        for (String id : factions.keySet()) {
            politics.addFaction(Long.parseLong(id), new Faction(factions.getJSONObject(id)));
        }

        world.setPolitics(politics);
        world.setItemDefinitions(new ItemDefinitions(defs.getJSONArray("items")));
        world.setModifierDefinitions(new ModifierDefinitions(defs.getJSONArray("modifiers")));
        world.setAdvancements(new Advancements(defs.getJSONArray("advancements")));
        world.setAchievementDefinitions(new AchievementDefinitions());
        // A single instance 0 whose terrain arrays hold 256 zeroed cells.
        world.addInstance(new Instance(0, new Terrain(0, new short[256], new byte[256], new byte[256], null, null, 1), new JSONObject(), null));
        State.instance().setWorld(world);
        State.instance().getGame().registerCommand(new DefaultCharacterStatAlterFactionStandingCommand());
        State.instance().getGame().registerCommand(new DefaultCharacterStatModifierChangeCommand());

        // The stats class name comes from the stats system and is built by reflection in join.
        String impl = new DefaultCharacterStatsSystem().getCharacterStatsImpl();
        Account account = new Account("ada", 800, 600);
        PlayerCharacter pc = new PlayerCharacter(defs.getJSONObject("player"), account);
        NonPlayerCharacter npc = new NonPlayerCharacter(defs.getJSONObject("npc"));

        // The player is the account's active character and is registered with the state before any
        // stats exist.
        account.setActiveCharacter(pc);
        State.instance().addAccount(account);
        State.instance().addCharacter(pc);
        System.out.println("stats class: " + impl);

        // Only the player loads saved stats; the NPC starts with none and an empty equipment
        // block.
        DefaultCharacterStats stats = join(impl, pc, FileUtils.getJSONObject("character/ada.json"));

        join(impl, npc, null);
        report(pc);

        int drinks = 0;
        int meals = 0;

        // Actions start at the third argument, because the first two are the world folder and the
        // output file.
        for (String action : Arrays.copyOfRange(args, 2, args.length)) {
            // Each action splits on colons, so "hit:ITEM:3:4:2" gives item ITEM, point (3, 4) and
            // orientation 2.
            String[] a = action.split(":");
            Object result = null;

            System.out.println("> " + action);

            switch (a[0]) {
                case "adv": result = stats.addAdvancement(a[1]); break;
                case "unadv": stats.removeAdvancement(a[1]); break;
                case "mod": result = stats.applyModifier(a[1], null); break;
                case "expire": stats.expireModifier(a[1], null); break;
                case "tick": stats.update(Long.parseLong(a[1])); break;
                case "drink":
                case "eat":
                    // drinks and meals persist across actions, so each metric update carries a
                    // running total: "drink:2" then "drink:1" sends totals 1, 2 and 3.
                    for (int i = 0; i < Integer.parseInt(a[1]); i++) {
                        String metric = a[0].equals("drink") ? "CORE.METRIC.ACTION.DRINK.CONSUMED" : "CORE.METRIC.ACTION.FOOD.CONSUMED";
                        int total = a[0].equals("drink") ? ++drinks : ++meals;

                        pc.getMetricsManager().handleMetricUpdate(metric, new JSONObject().put("total", total));
                    }
                    break;
                case "hit":
                    // The NPC is moved and turned before the attack, so the attack uses its new
                    // position and facing.
                    npc.setLocation(new Point(Integer.parseInt(a[2]), Integer.parseInt(a[3])));
                    npc.setOrientation(Byte.parseByte(a[4]), false);
                    result = stats.attacked(npc, item(a[1]));
                    break;
                case "faction":
                    long id = Long.parseLong(a[1]);
                    // alterFactionStanding returns the new standing, and the level and its buy
                    // modifier are read after the change.
                    int standing = stats.alterFactionStanding(id, Integer.parseInt(a[2]));
                    result = "standing " + standing + " level " + stats.getFactionLevel(id) + " buy x" + stats.getBuyModifierForFactionLevel(stats.getFactionLevel(id));
                    break;
                // Starts a charge with an action wrapping the named item; its callbacks print when
                // the charge is interrupted or complete.
                case "charge": stats.itemChargeInitiated(new ExampleAction(item(a[1]))); break;
                // isRecharging is read after itemUsedAsWeapon has run, because string
                // concatenation evaluates left to right.
                case "use": result = stats.itemUsedAsWeapon(item(a[1])) + " recharging " + stats.isRecharging(item(a[1])); break;
                default: result = "unknown action";
            }

            if (result != null) {
                System.out.println("  result " + result);
            }

            report(pc);
        }

        // Both forms come from the same state after the last action.
        JSONObject saved = stats.toJSONObject();
        byte[] bytes = stats.toBytes();

        FileUtils.writeJSON(args[1], saved, true);
        System.out.println("toJSONObject: " + saved);
        System.out.println("toBytes: " + bytes.length + " bytes");

        // The copy gets a fresh account and is not registered with the state. join gives it the
        // player's equipment and loads the file just written.
        PlayerCharacter copy = new PlayerCharacter(defs.getJSONObject("player"), new Account("ada", 800, 600));
        DefaultCharacterStats back = join(impl, copy, FileUtils.getJSONObject(args[1]));

        // similar compares JSON content regardless of key order, and Arrays.equals compares the
        // byte arrays element by element.
        System.out.println("read back from " + args[1] + ": health " + back.getCurrentHealth() + "/" + back.getMaximumHealth()
                + " stamina " + back.getCurrentStamina() + "/" + back.getMaximumStamina()
                + ", same JSON " + back.toJSONObject().similar(saved) + ", same bytes " + Arrays.equals(back.toBytes(), bytes));
    }

    /** Builds the named stats class for c with its equipment in block 0, loads saved stats, then init() and initMetrics(). */
    static DefaultCharacterStats join(String impl, Character c, JSONObject saved) throws Exception {
        // impl must name a DefaultCharacterStats subclass with a public no-argument constructor,
        // otherwise the lookup or the cast throws.
        DefaultCharacterStats stats = (DefaultCharacterStats)Class.forName(impl).getConstructor().newInstance();
        // Only player characters get the equipment listed under player in the definitions; any
        // other character gets an empty block.
        JSONArray equipment = c instanceof PlayerCharacter ? defs.getJSONObject("player").getJSONArray("equipment") : new JSONArray();
        List<ItemInstance> block = new ArrayList<ItemInstance>();

        for (int i = 0; i < equipment.length(); i++) {
            block.add(new ItemInstance(item(equipment.getString(i))));
        }

        c.setInventoryBlock(0, block.toArray(new ItemInstance[0]));
        // Stats and character point to each other before saved data is loaded.
        stats.setCharacter(c);
        c.setCharacterStats(stats);

        if (saved != null) {
            stats.fromJSONObject(saved);
        }

        stats.init();
        stats.initMetrics();
        return stats;
    }

    /**
     * Looks up an item definition by id in the current world's definitions.
     */
    static Item item(String id) {
        return State.instance().getWorld().getItemDefinitions().getItemDef(id);
    }

    /**
     * Static read positions shared by every report call, so each call prints only entries added
     * after the previous one.
     */
    static int requestsSeen;
    static int messagesSeen;
    static int eventsSeen;

    /** Prints health and stamina, then the events, queued requests and messages that are new since the last report. */
    static void report(PlayerCharacter pc) {
        DefaultCharacterStats s = (DefaultCharacterStats)pc.getCharacterStats();
        List<Map.Entry<String, CommandProperties>> requests = State.instance().getGame().requests;
        // Messages are the raw byte arrays queued on the account's connection.
        List<byte[]> messages = pc.getAccount().getConnection().messages;

        System.out.println("  health " + s.getCurrentHealth() + "/" + s.getMaximumHealth() + " stamina " + s.getCurrentStamina() + "/" + s.getMaximumStamina()
                + " modifiers " + s.listModifiers().size() + (pc.isUndead() ? " undead" : ""));

        // The loop leaves eventsSeen at the list size, which is where the next report resumes.
        for (; eventsSeen < pc.events.size(); eventsSeen++) {
            System.out.println("  event " + pc.events.get(eventsSeen));
        }

        for (; requestsSeen < requests.size(); requestsSeen++) {
            // A request shows its statModifier property only when it carries one.
            Object stat = requests.get(requestsSeen).getValue().get("statModifier");

            System.out.println("  request " + requests.get(requestsSeen).getKey() + (stat != null ? " " + stat : ""));
        }

        for (; messagesSeen < messages.size(); messagesSeen++) {
            StringBuilder hex = new StringBuilder();

            for (byte b : messages.get(messagesSeen)) {
                // Each byte prints as two lowercase hex digits, so -1 prints as ff and 10 as 0a.
                hex.append(String.format("%02x", b));
            }

            System.out.println("  message " + hex);
        }
    }

    /** The engine's charged use of an item as a weapon; it prints what the stats tell it. */
    static class ExampleAction extends BaseChargedAction {
        /**
         * The action's type is fixed to WEAPON.
         */
        ExampleAction(Item item) {
            super(item, "WEAPON");
        }

        @Override
        public void actionInterrupted() {
            System.out.println("  action interrupted: " + getItem().getItemId());
        }

        @Override
        public void actionFullyCharged() {
            System.out.println("  action fully charged: " + getItem().getItemId());
        }
    }
}
