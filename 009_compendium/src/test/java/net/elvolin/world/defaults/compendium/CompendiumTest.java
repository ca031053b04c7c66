/*
 * Boots one shared world, interpreter, game and Jetty server in host() before any test. Every test
 * then reads or changes that static state, so a test that alters it must put it back, as the
 * easy-mode test does in a finally block. The world's definitions are chosen so each expected
 * output can be traced: which items, spells and modifiers count as player entries decides what the
 * filters link and what the handlers list. Filters are exercised straight from the interpreter's
 * registry through filter(), handlers over real HTTP through get(), and recipe learning by feeding
 * crafted-item metrics to a connected character. reset() stops Jetty and empties the world,
 * version, property lists and queued requests.
 */
package net.elvolin.world.defaults.compendium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.elvolin.Server;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.console.ConsoleFiredCommand;
import net.elvolin.command.core.console.gm.GmOnlyConsoleFiredCommand;
import net.elvolin.server.PropertyDefinition;
import net.elvolin.state.Account;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.character.modifier.ModifierDefinitions;
import net.elvolin.state.compendium.Codex;
import net.elvolin.state.compendium.Compendium;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.mod.ModCache;
import net.elvolin.state.recipe.Recipes;
import net.elvolin.world.defaults.compendium.craftingRecipes.command.PlayerLearnCraftingRecipeCommand;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.terrain.Terrain;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The compendium as the engine hosts it: filters in the interpreter, the eight codex handlers in
 * Jetty, the learn command in the game, characters connecting to State.
 */
class CompendiumTest {
    /**
     * World config key that the crafting-recipes handler is expected to honour: set to true, a
     * character who has learned nothing gets the full recipe list. It is also registered as a
     * world property, so the versions handler lists it, without a value while unset.
     */
    private static final String EASY = "default.compendium.crafting.recipe.easy.mode.enable";
    private static final String[] HANDLERS = {"consoleCommands", "consoleParameterFilters", "craftingRecipes", "environment", "instantiatedPlayerItems", "modifiers", "spells", "versions"};
    /**
     * Every character connect() created, kept so reset() can remove them from State afterwards.
     */
    private static final List<PlayerCharacter> connected = new ArrayList<PlayerCharacter>();
    private static org.eclipse.jetty.server.Server jetty;
    /**
     * Root URL of the mounted handlers, built only after Jetty starts because the port is chosen
     * at start.
     */
    private static String base;

    @BeforeAll
    static void host() throws Exception {
        World world = new World(1);
        // The item definitions cover each case the player codexes sort out: plain instanced items
        // (sword, bread, roll), an npcOnly weapon, a nonInstanced coin, a nonInstanced spell, an
        // npcOnly spell and an entry with no type. The assertions expect only the three plain
        // items in the item codex and only SPELL.HEAL in the spell codex.
        world.setItemDefinitions(new ItemDefinitions(new JSONArray("[{id:'SWORD.IRON',name:'Iron Sword',type:'WEAPON',subType:'SWORD'},"
                + "{id:'FOOD.BREAD',name:'Bread',type:'FOOD',subType:'BAKED'},{id:'FOOD.ROLL',name:'Roll',type:'FOOD',subType:'BAKED'},"
                + "{id:'CLAW.WOLF',name:'Wolf Claw',type:'WEAPON',subType:'CLAW',npcOnly:true},{id:'GOLD.COIN',name:'Gold',nonInstanced:true},"
                + "{id:'SPELL.HEAL',name:'Heal',spell:true,nonInstanced:true},{id:'SPELL.BITE',name:'Bite',spell:true,npcOnly:true},{id:'ACTION.PLAY.HAND',name:'Play'}]")));
        // Recipes carry no name, so a recipe link's text comes from its result item: BREAD shows
        // as "Recipe: Bread" through FOOD.BREAD's name.
        world.setRecipes(new Recipes(new JSONArray("[{id:'IRON.SWORD',result:'SWORD.IRON'},{id:'BREAD',result:'FOOD.BREAD'}]")));
        // BUFF.NAMELESS has no name, which is why its MODIFIER: token is expected to stay as typed
        // even though the modifiers codex still lists it.
        world.setModifierDefinitions(new ModifierDefinitions(new JSONArray("[{id:'DEBUFF.SATED',name:'Sated'},{id:'BUFF.NAMELESS'}]")));
        // The versions handler is expected to return these mod entries unchanged, one with credits
        // and one without.
        world.setModCache(new ModCache(new JSONArray("[{id:'a',credits:[{name:'Ann'}]},{id:'b'}]")));
        world.setCompendium(new Compendium("Book"));
        // These codex ids are the first argument of game.compendium.show in each expected link,
        // and "Book" appears in the filters' descriptions.
        for (String id : new String[] {"crafting.recipes", "instantiated.player.items", "modifiers", "spells"}) {
            world.getCompendium().addCodex(id, new Codex(id));
        }
        world.setWorldConfigProperty("world.name", "W");
        // A four-cell terrain whose layer, elevation and biome arrays come back as layerImage,
        // elevationImage and biomeImage from the environment handler's default, elevation and
        // biome modes.
        world.addInstance(new Instance(0, new Terrain(0, new short[] {1, 2, 4, 8}, new byte[] {0, 1, 2, 3}, new byte[] {5, 5, 6, 6}, null, null, null), new JSONObject(), null));
        State.instance().setWorld(world);

        // Server-wide static registries. world.name is the only world property given a value, so
        // the versions handler lists EASY without one.
        Server.setVersion("9.9");
        Server.listRegisteredWorldProperties().add(new PropertyDefinition("world.name", "Name"));
        Server.listRegisteredWorldProperties().add(new PropertyDefinition(EASY, "Easy"));
        Server.listRegisteredServerProperties().add(new PropertyDefinition("server.motd", "Motd"));

        // Registered in the reverse of the alphabetical order in which the parameter-filter
        // handler is expected to list them.
        State.instance().getInterpreter().registerConsoleParameterFilter(new SpellLinkParameterFilter());
        State.instance().getInterpreter().registerConsoleParameterFilter(new ModifierLinkParameterFilter());
        State.instance().getInterpreter().registerConsoleParameterFilter(new InstancedPlayerItemLinkParameterFilter());
        State.instance().getInterpreter().registerConsoleParameterFilter(new CraftingRecipeLinkParameterFilter());
        // GM-only command with two aliases given out of order and one parameter. The commands
        // handler is expected to mark it gmOnly and return its aliases sorted as za, zz.
        State.instance().getInterpreter().registerConsoleFiredCommand(new GmOnlyConsoleFiredCommand() {
            public void handleAsGm(CommandRequest r, String a) {}
            public String getConsoleOpCodeAlias() { return "zap"; }
            public String[] getConsoleOpCodeAliases() { return new String[] {"zz", "za"}; }
            public ConsoleCommandParameter[] getConsoleCommandParameters() { return new ConsoleCommandParameter[] {new ConsoleCommandParameter("{who}", "Target")}; }
            public String getCommandId() { return "T.ZAP"; }
            public String getName() { return "Zap"; }
            public String getDescription() { return "Zaps."; }
            public boolean hasClientSide() { return false; }
            public int getCommandLength() { return 0; }
        });
        // Plain command with null aliases and parameters. Its expected JSON has only name,
        // description and command, so null members must add no keys.
        State.instance().getInterpreter().registerConsoleFiredCommand(new ConsoleFiredCommand() {
            public String getConsoleOpCodeAlias() { return "look"; }
            public String[] getConsoleOpCodeAliases() { return null; }
            public ConsoleCommandParameter[] getConsoleCommandParameters() { return null; }
            public String getCommandId() { return "T.LOOK"; }
            public String getName() { return "Look"; }
            public String getDescription() { return "Looks."; }
            public boolean hasClientSide() { return false; }
            public int getCommandLength() { return 0; }
            public void handle(CommandRequest r) {}
            public void handle(CommandProperties p) {}
        });
        // Turns crafted-item metrics into learn requests, which craftingTeachesTheRecipeOnce
        // counts.
        State.instance().getGame().registerCommand(new PlayerLearnCraftingRecipeCommand());

        ServletContextHandler context = new ServletContextHandler();
        for (String h : HANDLERS) {
            // Each handler needs a public no-argument constructor and must be a
            // javax.servlet.Servlet, or host() throws and no test in the class runs.
            Object handler = Class.forName("net.elvolin.world.defaults.compendium." + h + ".CodexRESTHandler").getConstructor().newInstance();
            context.addServlet(new ServletHolder((javax.servlet.Servlet) handler), "/codex/" + h + "/*");
        }
        // Port 0 lets the operating system pick a free port; the real one is read back from the
        // first connector below.
        jetty = new org.eclipse.jetty.server.Server(0);
        jetty.setHandler(context);
        jetty.start();
        base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/codex/";
    }

    @AfterAll
    static void reset() throws Exception {
        jetty.stop();
        // Removes every character connect() made, including one a test already removed itself, as
        // aDisconnectedCharacterNoLongerLearns does.
        for (PlayerCharacter pc : connected) {
            State.instance().removeCharacter(pc);
        }
        // Queued requests, the world and the server registries are static and outlive this class,
        // so each is emptied here.
        State.instance().getGame().requests.clear();
        State.instance().setWorld(null);
        Server.setVersion("");
        Server.listRegisteredWorldProperties().clear();
        Server.listRegisteredServerProperties().clear();
    }

    private static PlayerCharacter connect(String name) {
        // Recorded in connected before being added to State, so reset() still sees it if adding
        // fails.
        PlayerCharacter pc = new PlayerCharacter(new JSONObject().put("name", name), new Account(name, 1, 1));
        connected.add(pc);
        State.instance().addCharacter(pc);
        return pc;
    }

    private static String filter(String text) {
        // Runs each registered filter in turn on the previous one's output, the way a console line
        // is post-processed, passing null and an empty CommandProperties for the other arguments.
        for (String f : State.instance().getInterpreter().listConsoleParameterFilters()) {
            text = State.instance().getInterpreter().getConsoleParameterFilter(f).postProcess(text, null, new CommandProperties());
        }
        return text;
    }

    private static JSONObject get(String path) throws Exception {
        // Issues a plain GET on base + path and parses the whole UTF-8 body as one JSON object, so
        // a handler answering with anything else fails with a parse error.
        return new JSONObject(new String(new URL(base + path).openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static List<Object> ids(JSONArray a, String key) {
        // Pulls one key from each object of the array in order, so assertions can compare ordered
        // ids with List.of(...).
        List<Object> ids = new ArrayList<Object>();
        for (int i = 0; i < a.length(); i++) {
            ids.add(a.getJSONObject(i).get(key));
        }
        return ids;
    }

    @Test
    void filtersTurnTokensIntoNamedLinks() {
        // Both upper- and lower-case prefixes for modifier and spell are expected to link, and the
        // separators between tokens survive. Each link text is the codex label plus the entry's
        // name; for example, ITEM:SWORD.IRON becomes "Item: Iron Sword".
        assertEquals("<a onclick=\"game.compendium.show('crafting.recipes','BREAD');\">Recipe: Bread</a>, "
                + "<a onclick=\"game.compendium.show('instantiated.player.items','SWORD.IRON');\">Item: Iron Sword</a>, "
                + "<a onclick=\"game.compendium.show('modifiers','DEBUFF.SATED');\">Modifier: Sated</a>, "
                + "<a onclick=\"game.compendium.show('spells','SPELL.HEAL');\">Spell: Heal</a>.",
                filter("RECIPE:BREAD, ITEM:SWORD.IRON, modifier:DEBUFF.SATED, spell:SPELL.HEAL."));
    }

    @Test
    void tokensWithoutAPlayerEntryStayAsTyped() {
        // One token per way of not being a player entry: unknown recipe, unknown item, npcOnly
        // item, nonInstanced item, lower-case item: prefix, an item that is no spell, unknown
        // spell, nameless modifier, and RECIPE:B, which is only a prefix of BREAD.
        String typed = "RECIPE:CAKE ITEM:NO.SUCH ITEM:CLAW.WOLF ITEM:GOLD.COIN item:SWORD.IRON SPELL:SWORD.IRON SPELL:NO.SUCH MODIFIER:BUFF.NAMELESS RECIPE:B";
        assertEquals(typed, filter(typed));
    }

    @Test
    void codexHandlersAnswerOverHttp() throws Exception {
        JSONArray commands = get("consoleCommands").getJSONArray("commands");
        // Commands come back sorted by command word. similar() compares key sets too, so look must
        // carry no gmOnly, aliases or parameters keys.
        assertEquals(List.of("look", "zap"), ids(commands, "command"));
        assertTrue(new JSONObject("{name:'Look',description:'Looks.',command:'look'}").similar(commands.get(0)));
        assertTrue(new JSONObject("{name:'Zap',description:'Zaps.',command:'zap',gmOnly:true,aliases:['za','zz'],parameters:[{parameterMap:'{who}',description:'Target'}]}").similar(commands.get(1)));

        JSONArray filters = get("consoleParameterFilters").getJSONArray("parameterFilters");
        // Listed by name in alphabetical order, the reverse of their registration in host().
        assertEquals(List.of("Crafting Recipe Link", "Instantiated Player Item Link", "Modifier Link", "Spell Link"), ids(filters, "name"));
        assertEquals("RECIPE:RECIPE.ID", filters.getJSONObject(0).get("hrMatch"));
        // Index 3 is the Spell Link filter; its description names the spells codex and the
        // compendium "Book" set in host().
        assertEquals("Replaces text with a link to the specified spell's entry in the 'spells' codex of the 'Book'.", filters.getJSONObject(3).get("description"));

        // With no character name in the path, every recipe is listed, sorted by id.
        assertEquals(List.of("BREAD", "IRON.SWORD"), ids(get("craftingRecipes").getJSONArray("recipes"), "id"));

        JSONObject items = get("instantiatedPlayerItems");
        // Only plain instanced items appear, sorted by id. itemTypes maps each listed type to its
        // subtypes, so WEAPON has SWORD but not the npcOnly CLAW.
        assertEquals(List.of("FOOD.BREAD", "FOOD.ROLL", "SWORD.IRON"), ids(items.getJSONArray("items"), "id"));
        assertTrue(new JSONObject("{FOOD:['BAKED'],WEAPON:['SWORD']}").similar(items.get("itemTypes")));

        assertEquals(List.of("BUFF.NAMELESS", "DEBUFF.SATED"), ids(get("modifiers").getJSONArray("modifiers"), "id"));
        // The spells codex drops the npcOnly SPELL.BITE but keeps the nonInstanced SPELL.HEAL.
        assertEquals(List.of("SPELL.HEAL"), ids(get("spells").getJSONArray("spells"), "id"));

        JSONObject versions = get("versions");
        assertEquals("9.9", versions.getJSONObject("server").get("version"));
        assertTrue(new JSONArray("[{id:'a',credits:[{name:'Ann'}]},{id:'b'}]").similar(versions.get("mods")));
        // Each registered property becomes a key and description entry with a value only where the
        // world holds one. This holds in any test order because the easy-mode test resets EASY to
        // null.
        assertTrue(new JSONArray("[{key:'world.name',description:'Name',value:'W'},{key:'" + EASY + "',description:'Easy'}]").similar(versions.get("world.properties")));
        assertTrue(new JSONArray("[{key:'server.motd',description:'Motd'}]").similar(versions.get("server.properties")));
        assertTrue(versions.getJSONArray("server.mods").isEmpty());

        // mode picks which terrain array comes back. No mode gives the layer array, and an unknown
        // mode such as sky gives an empty object.
        assertTrue(new JSONObject("{layerImage:[1,2,4,8]}").similar(get("environment")));
        assertTrue(new JSONObject("{elevationImage:[0,1,2,3]}").similar(get("environment?mode=elevation")));
        assertTrue(new JSONObject("{biomeImage:[5,5,6,6]}").similar(get("environment?mode=biome")));
        assertTrue(get("environment?mode=sky").isEmpty());
    }

    @Test
    void craftingTeachesTheRecipeOnce() throws Exception {
        PlayerCharacter pc = connect("Tess");
        // Cleared after connecting so the count below holds only requests caused by the two metric
        // updates.
        State.instance().getGame().requests.clear();

        // The same recipe crafted twice: both updates queue a request, but the character is told
        // once and stores BREAD once.
        pc.getMetricsManager().handleMetricUpdate("CORE.METRIC.ITEM.CRAFTED", new JSONObject().put("recipeId", "BREAD"));
        pc.getMetricsManager().handleMetricUpdate("CORE.METRIC.ITEM.CRAFTED", new JSONObject().put("recipeId", "BREAD"));

        assertEquals(2, State.instance().getGame().requests.size());
        assertEquals("COMPENDIUM.COMMAND.PLAYER.LEARN.RECIPE", State.instance().getGame().requests.get(0).getKey());
        assertEquals(1, pc.getAccount().getConnection().messages.size());
        // The single message holds the recipe id and then its result item id as UTF strings, with
        // nothing after them.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(pc.getAccount().getConnection().messages.get(0)));
        assertEquals("BREAD", in.readUTF());
        assertEquals("FOOD.BREAD", in.readUTF());
        assertEquals(0, in.available());
        assertEquals("[\"BREAD\"]", pc.getProp("net.elvolin.world.defaults.compendium.craftingRecipes.Codex.learnedRecipes").toString());

        // A connected character's name limits the list to its learned recipes; an unknown name,
        // even with a trailing slash, gives every recipe.
        assertEquals(List.of("BREAD"), ids(get("craftingRecipes/Tess").getJSONArray("recipes"), "id"));
        assertEquals(List.of("BREAD", "IRON.SWORD"), ids(get("craftingRecipes/Nobody/").getJSONArray("recipes"), "id"));
    }

    @Test
    void aCharacterWithNothingLearnedSeesRecipesOnlyInEasyMode() throws Exception {
        connect("Ned");
        assertTrue(get("craftingRecipes/Ned").getJSONArray("recipes").isEmpty());

        State.instance().getWorld().setWorldConfigProperty(EASY, true);
        // Reset in finally because every test shares this world; a failed assertion would
        // otherwise leave easy mode on for the rest of the class.
        try {
            assertEquals(List.of("BREAD", "IRON.SWORD"), ids(get("craftingRecipes/Ned").getJSONArray("recipes"), "id"));
        } finally {
            State.instance().getWorld().setWorldConfigProperty(EASY, null);
        }
    }

    @Test
    void aDisconnectedCharacterNoLongerLearns() {
        PlayerCharacter pc = connect("Dee");
        // Removed before crafting, so the metric update must queue no request and send no message.
        // Dee stays in connected, and reset() removes it again.
        State.instance().removeCharacter(pc);
        State.instance().getGame().requests.clear();

        pc.getMetricsManager().handleMetricUpdate("CORE.METRIC.ITEM.CRAFTED", new JSONObject().put("recipeId", "BREAD"));

        assertTrue(State.instance().getGame().requests.isEmpty());
        assertTrue(pc.getAccount().getConnection().messages.isEmpty());
    }
}
