/*
 * Builds the host state that environment tests need and undoes it in close(), so tests open it
 * with try-with-resources. The constructor writes env.json under a temp base path before creating
 * the Environment, and player() and spell() then add characters and the spell items they cast. The
 * base file path, world, started flag, world-gen random, players' GM flags and queued requests are
 * put back in close().
 */
package net.elvolin.world.defaults.environment;

import java.lang.reflect.Proxy;
import java.nio.file.*;
import java.util.*;

import net.elvolin.Server;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.state.*;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.character.stats.ICharacterStats;
import net.elvolin.state.item.*;
import net.elvolin.state.item.action.BaseChargedAction;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.terrain.Terrain;

import org.json.*;

/** The host's part: the "env" config, instance 0 (west half zone 1, east half zone 2), the Environment, players. */
public class EnvironmentFixture implements AutoCloseable {
    /**
     * The Environment's package name, used both as the folder holding env.json and as the prefix
     * of the weather class names in spell().
     */
    public static final String PKG = Environment.class.getPackageName();
    public final Environment env;
    /**
     * Actions the proxy stats were asked to start charging, in order; a test finishes a charge by
     * calling actionFullyCharged on an entry.
     */
    public final List<BaseChargedAction> charging = new ArrayList<BaseChargedAction>();
    private final List<PlayerCharacter> players = new ArrayList<PlayerCharacter>();

    public EnvironmentFixture(Path dir) throws Exception {
        FileUtils.setBaseFilePath(dir.toString());
        // With secondLength 50, 50 ms of update time make one calendar second. Zone 1 has three
        // seasonal ranges with an empty middle one; zone 2 has only one.
        Files.writeString(Files.createDirectories(dir.resolve(PKG)).resolve("env.json"), "{secondLength:50,hardinessZones:["
            + "{id:1,seasonalTemps:[{min:10,max:30},{},{min:-20,max:0}]},{id:2,seasonalTemps:[{min:20,max:40}]}]}");
        State.instance().setWorld(new World(1));
        // Seeded so anything drawing on the world-gen random repeats from run to run.
        WorldGenerator.setRandom(new Random(1));
        // Marks the server as started, so CommandableWeather queues its start and finish requests
        // instead of skipping them.
        Server.setStarted(true);
        byte[] biomes = new byte[64];
        // Indices 0 to 31 get biome 1 and indices 32 to 63 get biome 2, which worldDef maps to
        // hardiness zones 1 and 2.
        for (int i = 0; i < 64; i++) {
            biomes[i] = (byte) (i / 8 < 4 ? 1 : 2);
        }
        JSONObject worldDef = new JSONObject("{biomes:[{id:1,hardinessZone:1},{id:2,hardinessZone:2}]}");
        State.instance().getWorld().addInstance(new Instance(0, new Terrain(0, new short[64], new byte[64], biomes, null, worldDef, 1), null, null));
        env = new Environment();
        State.instance().getWorld().getSubsystems().setEnvironment(env);
    }

    /** A player at (x,y) knowing the spells in its slots 0..; its stats record charges and allow every use. */
    public PlayerCharacter player(String name, int x, int y, Item... spells) {
        ItemInstance[] slots = new ItemInstance[spells.length];
        JSONArray known = new JSONArray();
        // Slot i holds an instance of spell i, and its id joins the known spells, so request byte
        // i in CommandsTest casts spell i.
        for (int i = 0; i < spells.length; i++) {
            slots[i] = new ItemInstance(spells[i]);
            known.put(spells[i].getItemId());
        }
        PlayerCharacter pc = new PlayerCharacter(new JSONObject().put("name", name).put("x", x).put("y", y).put("spells", known), new Account(name, 0, 0));
        pc.setInventoryBlock(2, slots);
        // Every stats method answers true except three: itemChargeInitiated records the action in
        // charging, getCurrentHealth answers 1, and isRecharging answers false. A cast is
        // therefore never blocked, and a charged spell waits until a test completes it.
        pc.setCharacterStats((ICharacterStats) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ICharacterStats.class }, (p, m, a) ->
            m.getName().equals("itemChargeInitiated") ? (Object) charging.add((BaseChargedAction) a[0])
            : m.getName().equals("getCurrentHealth") ? (Object) 1 : (Object) !m.getName().equals("isRecharging")));
        pc.getAccount().setActiveCharacter(pc);
        State.instance().addCharacter(pc);
        players.add(pc);
        return pc;
    }

    /** An ALTER.WEATHER spell bringing weather (a class in ...weather) for 60000 ms. */
    public static Item spell(String id, String weather, long charge) {
        JSONObject spell = new JSONObject("{type:SPELL,spellType:ALTER.WEATHER,tool:{value:{exact:60000},weatherType:{args:{}}}}").put("id", id);
        spell.getJSONObject("tool").put("charge", charge).getJSONObject("weatherType").put("class", PKG + ".weather." + weather);
        return new Item(spell);
    }

    @Override
    public void close() {
        for (PlayerCharacter pc : players) {
            State.instance().removeCharacter(pc);
            // GM status is kept per name in State, so it is cleared here for any test that set it.
            State.instance().setGm(pc.getName(), false);
        }
        State.instance().setWorld(null);
        State.instance().getGame().requests.clear();
        Server.setStarted(false);
        WorldGenerator.reset();
        // Restores the base file path to the working directory.
        FileUtils.setBaseFilePath(System.getProperty("user.dir"));
    }
}
