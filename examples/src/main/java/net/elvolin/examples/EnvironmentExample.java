/*
 * Sets up a world with one 8x8 instance, an Environment subsystem loaded by reflection, the
 * weather and calendar commands, and three player characters. It then reads its arguments as a
 * list of steps, each a keyword followed by its own arguments, consumed by advancing i inside the
 * switch. Each step drives the calendar, the environment, zone 1's weather, a command or a pair of
 * arc handlers. After every step, each player's received messages are printed in readable form and
 * cleared, and so are the game's queued requests. This way each block of output belongs to one
 * step. State is shared through the State singleton, the PLAYERS map and the FileUtils base path,
 * which the save step changes for the rest of the run.
 */
package net.elvolin.examples;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.elvolin.Server;
import net.elvolin.command.Command;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.console.ConsoleFiredCommand;
import net.elvolin.math.Location;
import net.elvolin.math.Point;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.state.Account;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.achievement.AchievementDefinitions;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.ItemInstance;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.state.item.arc.handler.BaseArcHandler;
import net.elvolin.state.item.arc.handler.information.IInformationProviderArcHandler;
import net.elvolin.util.FileUtils;
import net.elvolin.world.defaults.character.DefaultCharacterStats;
import net.elvolin.world.defaults.environment.Environment;
import net.elvolin.world.defaults.environment.calendar.SimpleGaulishCalendar;
import net.elvolin.world.environment.event.IEnvironmentListener;
import net.elvolin.world.environment.hz.HardinessZone;
import net.elvolin.world.environment.weather.BaseWeather;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host for 010_environment. It builds the Environment subsystem from the "env" config in
 * examples/world (two hardiness zones), an 8x8 instance whose west half is biome 1 (zone 1) and
 * east half biome 2 (zone 2), the players Mage (account gm, a GM) and Scout (account scout) in zone
 * 1 and Bard (account bard) in zone 2, each with 008's DefaultCharacterStats and knowing four
 * weather spells in inventory slots 0-3 (Fog, Snow and RainOrSnow fire at once, Rain charges 2000
 * ms; each recharges 1000 ms and lasts 600000 ms), and registers the module's
 * commands. Then it runs the steps of its command line, printing what came back after each.
 */
public class EnvironmentExample {
    /**
     * Prefix of every class loaded by name here, including weather classes under PKG + "weather.".
     */
    private static final String PKG = "net.elvolin.world.defaults.environment.";
    /**
     * Keyed by account name; insertion order keeps the per-step output in the order gm, scout,
     * bard.
     */
    private static final Map<String, PlayerCharacter> PLAYERS = new LinkedHashMap<String, PlayerCharacter>();

    public static void main(String[] args) throws Exception {
        // Relative paths such as the environment's config resolve under this directory until a
        // save step moves it.
        FileUtils.setBaseFilePath("examples/world");
        World world = new World(1);
        State.instance().setWorld(world);
        world.setAchievementDefinitions(new AchievementDefinitions());
        // A fixed seed of 1 makes the generator's random sequence the same on every run.
        WorldGenerator.setRandom(new Random(1));
        Server.setStarted(true);

        byte[] biomes = new byte[64];
        for (int i = 0; i < 64; i++) {
            // Indices 0-31 get biome 1 and 32-63 biome 2; for example i = 35 gives 35 / 8 = 4,
            // which is not below 4, so biome 2.
            biomes[i] = (byte) (i / 8 < 4 ? 1 : 2);
        }
        // Maps biome 1 to hardiness zone 1 and biome 2 to zone 2; org.json accepts the unquoted
        // keys.
        JSONObject worldDef = new JSONObject("{biomes:[{id:1,hardinessZone:1},{id:2,hardinessZone:2}]}");
        world.addInstance(new Instance(0, new Terrain(0, new short[64], new byte[64], biomes, null, worldDef, 1), new JSONObject(), null));

        Environment env = (Environment) load("Environment");
        world.getSubsystems().setEnvironment(env);
        // The listener casts its first parameter to Location, so it relies on LIGHTNING.STRIKE
        // events passing a location first.
        env.registerEnvironmentListener(new IEnvironmentListener() {
            public String getType() { return "LIGHTNING.STRIKE"; }
            public String getId() { return "example"; }
            public void environmentEventOccurred(Object... p) {
                Point at = ((Location) p[0]).getLocation();
                System.out.println("event LIGHTNING.STRIKE at (" + at.getX() + "," + at.getY() + ")");
            }
        });

        Command manageWeather = null;
        for (String c : new String[] { "command.ManageWeatherCommand", "command.SetDateCommand", "command.SetTimeOfDayCommand" }) {
            Command command = (Command) load(c);
            // The first class in the list is ManageWeatherCommand, so manageWeather keeps it and
            // later commands do not replace it; the cast step sends its requests there.
            manageWeather = manageWeather == null ? command : manageWeather;
            State.instance().getGame().registerCommand(command);
            // Commands typed at the console reach the interpreter only if registered here, which
            // the console step relies on.
            if (command instanceof ConsoleFiredCommand) {
                State.instance().getInterpreter().registerConsoleFiredCommand((ConsoleFiredCommand) command);
            }
        }

        player("gm", "Mage", 1, 1);
        player("scout", "Scout", 2, 6);
        player("bard", "Bard", 6, 2);
        State.instance().setGm("gm", true);

        SimpleGaulishCalendar cal = (SimpleGaulishCalendar) env.getCalendar();
        HardinessZone zone1 = env.getHardinessZone(1);

        // i is advanced inside each case, so a step missing its argument fails with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length; ) {
            String step = args[i++];
            System.out.println("> " + step);

            switch (step) {
                case "update": // update <ms>: one Environment tick
                    env.update(Long.parseLong(args[i++]));
                    System.out.printf("time %d (%s), %s, season progress %.3f%n", cal.getTime(), cal.toLongString(), cal.getSeasonDetailName(), cal.getSeasonProgress());
                    // x = 1 and x = 6 on row 2 sample one point on each side of the biome split; x
                    // < 4 is labelled zone 1.
                    for (int x : new int[] { 1, 6 }) {
                        Location at = new Location(0, new Point(x, 2));
                        BaseWeather w = env.getWeatherForLocation(at);
                        System.out.printf("zone %d: %.2f degrees, weather %s%n", x < 4 ? 1 : 2, env.getTemperatureForLocation(at),
                                w == null ? "none" : w.getName() + " (precipitation " + w.getPrecipitationAmount() + ", snowing " + w.isSnowing() + ")");
                    }
                    // Two otherwise identical seasonal trees with biases 0.3 and 0.6 show how the
                    // bias alone changes the prefix; a null prefix is printed as null.
                    for (double bias : new double[] { 0.3, 0.6 }) {
                        PlaceableItemInstance tree = new PlaceableItemInstance(9, 0, new Item(new JSONObject("{id:TREE,seasonal:true}")), new Point(1, 1));
                        tree.setUserDefinedData(new JSONObject().put("seasonalBias", bias));
                        String prefix = env.getPlaceableItemStatePrefix(tree);
                        System.out.println("seasonal prefix, bias " + bias + ": " + (prefix == null ? "null" : "\"" + prefix + "\""));
                    }
                    break;
                case "calendar": // calendar <seconds>: set the clock and read it
                    cal.setTime(Long.parseLong(args[i++]));
                    System.out.printf("year %d month %d (%s, %s) week %d day %d date %d %02d:%02d:%02d%n", cal.getYear(), cal.getMonth(), cal.getMonthName(), cal.getShortMonthName(), cal.getWeek(), cal.getDay(), cal.getDate(), cal.getHours(), cal.getMinutes(), cal.getSeconds());
                    System.out.printf("moon %.3f %s; %s (season %d, %s, progress %.3f); daytime %b, solar %.3f%n", cal.getLunarPhase(), cal.getLunarPhaseName(), cal.getSeasonDetailName(), cal.getSeason(), cal.getSeasonName(), cal.getSeasonProgress(), cal.isDaytime(), cal.getSolarPosition());
                    System.out.printf("summer solstice %b, winter solstice %b, spring equinox %b, fall equinox %b%n", cal.isTodaySummerSolstice(), cal.isTodayWinterSolstice(), cal.isTodaySpringEquinox(), cal.isTodayFallEquinox());
                    break;
                case "console": // console <account> "<typed line>"
                    State.instance().getInterpreter().interpret(PLAYERS.get(args[i++]).getAccount().getConnection(), args[i++]);
                    // Date and month are printed plus 1 here, while the calendar step prints them
                    // as returned.
                    System.out.printf("calendar now: time %d, date %d/%d/%d %02d:%02d%n", cal.getTime(), cal.getDate() + 1, cal.getMonth() + 1, cal.getYear(), cal.getHours(), cal.getMinutes());
                    break;
                case "cast": // cast <account> <slot>: the client's request byte is the slot
                    PlayerCharacter caster = PLAYERS.get(args[i++]);
                    // The request body is the single slot byte, so the slot must fit in -128..127
                    // for Byte.parseByte.
                    manageWeather.handle(new CommandRequest(caster.getAccount().getConnection(), new byte[] { Byte.parseByte(args[i++]) }));
                    break;
                case "charge": // charge <ms>: the engine ticks every character's stats
                    long ms = Long.parseLong(args[i++]);
                    // Every player's stats are ticked, not only the caster's; the cast holds
                    // because player() installs DefaultCharacterStats.
                    for (PlayerCharacter pc : PLAYERS.values()) {
                        ((DefaultCharacterStats) pc.getCharacterStats()).update(ms);
                    }
                    break;
                case "strength": // strength <s>: zone 1's weather strength
                    zone1.setWeatherStrength(Double.parseDouble(args[i++]));
                    break;
                case "weather": // weather <Rain|Snow|Fog|RainOrSnow>: zone 1 gets that weather for 3600000 ms
                    // The weather class needs a (String, HardinessZone, JSONObject) constructor;
                    // it is created with id "W1" and set for 3600000 ms.
                    zone1.setCurrentWeather((BaseWeather) Class.forName(PKG + "weather." + args[i++]).getConstructor(String.class, HardinessZone.class, JSONObject.class).newInstance("W1", zone1, new JSONObject()), 3600000);
                    break;
                case "report": // report <account>: the weather snapshot sent to a player
                    env.totalWeatherUpdate(PLAYERS.get(args[i++]));
                    break;
                case "arc": // arc <target> <provider> <sibling conduit, -1 for none>: a display at (1,1)
                    // A new display is built for each arc step, so nothing linked in an earlier
                    // step carries over.
                    PlaceableItemInstance display = new PlaceableItemInstance(1, 0, new Item(new JSONObject("{id:DISPLAY}")), new Point(1, 1));
                    IInformationProviderArcHandler handler = arc("EnvironmentInformationProviderArcHandler", display);
                    int target = Integer.parseInt(args[i++]);
                    int provider = Integer.parseInt(args[i++]);
                    int sibling = Integer.parseInt(args[i++]);
                    // A negative sibling argument skips the clock and link, leaving the display's
                    // inventory empty.
                    if (sibling >= 0) {
                        PlaceableItemInstance clock = new PlaceableItemInstance(2, 0, new Item(new JSONObject("{id:CLOCK}")), new Point(2, 2));
                        ItemInstance link = new ItemInstance(new Item(new JSONObject("{id:LINK}")));
                        arc("EnvironmentInformationProviderArcHandler", clock);
                        // The link's sibling entry 13 points at the clock with the given conduit,
                        // and the link goes into the display's inventory at 0, 12.
                        link.setSibling(13, clock, sibling);
                        display.setInventoryItem(0, 12, link);
                    }
                    // The answer is taken while the display still holds the environment handler;
                    // the next arc call gives the display the weather handler instead.
                    Object answer = handler.informationRequest(target, provider);
                    IInformationProviderArcHandler weather = arc("WeatherInformationProviderArcHandler", display);
                    weather.updateInformationValue(answer);
                    System.out.println("environment handler answers " + answer + "; weather handler holds " + weather.getInformationValue());
                    break;
                case "save": // save <dir>: the "env" config goes to <dir>, and a new Environment reads it back
                    // The new base path stays in force, so later steps and the Environment created
                    // below use the new directory.
                    FileUtils.setBaseFilePath(args[i++]);
                    env.saveState();
                    // Constructing a second Environment after saving shows which time it reads
                    // from the file just written.
                    System.out.println("wrote " + FileUtils.getActualPath(env.getNamespace() + "/env.json") + "; a new Environment reads time " + new Environment().getCalendar().getTime());
                    break;
                default:
                    // An unknown step stops the run, so later steps are not executed.
                    throw new IllegalArgumentException("unknown step " + step);
            }

            for (PlayerCharacter pc : PLAYERS.values()) {
                for (byte[] m : pc.getAccount().getConnection().messages) {
                    System.out.println(pc.getAccount().getAccountName() + " <- " + show(m));
                }
                // Clearing after printing keeps each message to the step that caused it.
                pc.getAccount().getConnection().messages.clear();
            }
            // Only the listed property keys are shown, and only those that are non-null.
            for (Map.Entry<String, CommandProperties> r : State.instance().getGame().requests) {
                StringBuilder line = new StringBuilder("queued " + r.getKey());
                for (String k : new String[] { "mode", "hardinessZone", "weatherId", "implClass", "accounts", "code" }) {
                    if (r.getValue().get(k) != null) {
                        line.append(' ').append(k).append('=').append(r.getValue().get(k));
                    }
                }
                System.out.println(line);
            }
            State.instance().getGame().requests.clear();
        }
    }

    private static Object load(String name) throws Exception {
        // name is relative to PKG; the class needs a no-argument constructor.
        return Class.forName(PKG + name).getDeclaredConstructor().newInstance();
    }

    private static IInformationProviderArcHandler arc(String name, PlaceableItemInstance pii) throws Exception {
        BaseArcHandler handler = (BaseArcHandler) load("item.arc.handler.information." + name);
        // The handler is initialised with the item before the item is handed the handler.
        handler.init(pii);
        pii.setArcHandler(handler);
        return (IInformationProviderArcHandler) handler;
    }

    private static void player(String account, String name, int x, int y) {
        Account a = new Account(account, 800, 600);
        // The spell ids FOG, RAIN, SNOW and SLEET match the ids of the four items placed in
        // inventory block 2 below.
        PlayerCharacter pc = new PlayerCharacter(new JSONObject().put("name", name).put("instanceId", 0).put("x", x).put("y", y)
                .put("baseHealth", 100).put("baseStamina", 100).put("spells", new JSONArray("[FOG,RAIN,SNOW,SLEET]")), a);
        // Array order fixes the slot numbers that the cast step's byte selects: 0 Fog, 1 Rain with
        // 2000 ms charge, 2 Snow, 3 RainOrSnow.
        pc.setInventoryBlock(2, new ItemInstance[] { spell("FOG", "Fog", 0), spell("RAIN", "Rain", 2000), spell("SNOW", "Snow", 0), spell("SLEET", "RainOrSnow", 0) });
        DefaultCharacterStats stats = new DefaultCharacterStats();
        stats.setCharacter(pc);
        pc.setCharacterStats(stats);
        // init runs only after the stats know their character and the character holds the stats.
        stats.init();
        a.setActiveCharacter(pc);
        State.instance().addAccount(a);
        State.instance().addCharacter(pc);
        PLAYERS.put(account, pc);
    }

    private static ItemInstance spell(String id, String weather, long charge) {
        // For example, spell("RAIN", "Rain", 2000) gives charge 2000 and weather class PKG +
        // "weather.Rain", with the shared recharge, stamina and value.
        JSONObject tool = new JSONObject("{recharge:1000,stamina:5,value:{exact:600000},weatherType:{args:{}}}").put("charge", charge);
        tool.getJSONObject("weatherType").put("class", PKG + "weather." + weather);
        return new ItemInstance(new Item(new JSONObject().put("id", id).put("type", "SPELL").put("spellType", "ALTER.WEATHER").put("spell", true).put("tool", tool)));
    }

    /** Printable bytes as they are, the others as \xNN. */
    private static String show(byte[] m) {
        StringBuilder s = new StringBuilder();
        for (byte b : m) {
            // Bytes are signed, so & 0xff turns -1 into \xff instead of a negative number; only
            // codes 32 to 126 are printed as characters.
            s.append(b >= 32 && b < 127 ? String.valueOf((char) b) : String.format("\\x%02x", b & 0xff));
        }
        return s.toString();
    }
}
