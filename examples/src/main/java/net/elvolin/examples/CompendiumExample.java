/*
 * Sets up a world and the server state from one JSON file, then exercises the compendium in three
 * ways. Console text passes through each registered parameter filter in turn. Crafting metrics are
 * fed to the first character, one per recipe argument. The codex servlets are then mounted on an
 * embedded Jetty server. Filters, console commands, game commands and servlets are all built by
 * class name through make, so the JSON decides which implementations run. Queued requests and the
 * character's messages are printed before serving starts.
 */
package net.elvolin.examples;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.Servlet;

import net.elvolin.Server;
import net.elvolin.command.Command;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.core.console.ConsoleFiredCommand;
import net.elvolin.command.core.console.parameters.IParameterFilter;
import net.elvolin.server.PropertyDefinition;
import net.elvolin.server.mod.ServerMod;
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
import net.elvolin.util.credit.Credit;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.terrain.Terrain;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the compendium on the sample world examples/world/compendium.json: passes console text
 * through the link filters, lets the first character craft the given recipes, then serves the
 * eight codex handlers at http://localhost:PORT/codex/NAME until stopped.
 * Args: PORT "CONSOLE TEXT" [RECIPE.ID ...]
 */
public class CompendiumExample {
    public static void main(String[] args) throws Exception {
        // The path is relative to the working directory, and the file is read as UTF-8.
        JSONObject w = new JSONObject(new String(Files.readAllBytes(Paths.get("examples/world/compendium.json")), StandardCharsets.UTF_8));
        State state = State.instance();
        World world = new World(1);

        world.setItemDefinitions(new ItemDefinitions(w.getJSONArray("items")));
        world.setRecipes(new Recipes(w.getJSONArray("recipes")));
        world.setModifierDefinitions(new ModifierDefinitions(w.getJSONArray("modifiers")));
        world.setModCache(new ModCache(w.getJSONArray("mods")));
        // The compendium and each codex are built from strings in the JSON, with one codex per key
        // of codices.
        world.setCompendium(new Compendium(w.getString("compendium")));
        for (String id : w.getJSONObject("codices").keySet()) {
            world.getCompendium().addCodex(id, new Codex(w.getJSONObject("codices").getString(id)));
        }
        for (String key : w.getJSONObject("worldConfig").keySet()) {
            world.setWorldConfigProperty(key, w.getJSONObject("worldConfig").get(key));
        }
        // A 2x2 overworld whose layer, elevation and biome arrays the environment codex serves.
        world.addInstance(new Instance(0, new Terrain(0, new short[] {1, 1, 2, 4}, new byte[] {0, 1, 1, 2}, new byte[] {3, 3, 4, 4}, null, null, null), new JSONObject(), null));
        state.setWorld(world);

        // The server version, mods, property definitions and server config come from the same
        // file.
        Server.setVersion(w.getString("version"));
        for (Object o : w.getJSONArray("serverMods")) {
            JSONObject m = (JSONObject) o;
            List<Credit> credits = new ArrayList<Credit>();
            // Each mod's credits are built first, and the mod takes them as a list along with its
            // whole JSON object.
            for (Object c : m.getJSONArray("credits")) {
                credits.add(new Credit((JSONObject) c));
            }
            Server.getServerModCache().listServerMods().add(new ServerMod(m.getString("id"), m.getString("name"), m.getString("description"), m.getString("version"), credits, m));
        }
        // Each entry is appended to the registered world or server property collection.
        addProperties(w.getJSONArray("worldProperties"), Server.listRegisteredWorldProperties());
        addProperties(w.getJSONArray("serverProperties"), Server.listRegisteredServerProperties());
        for (String key : w.getJSONObject("serverConfig").keySet()) {
            Server.setServerProperty(key, w.getJSONObject("serverConfig").get(key));
        }

        // Filters are registered before any character exists and are applied to the console text
        // below.
        for (Object c : w.getJSONArray("parameterFilters")) {
            state.getInterpreter().registerConsoleParameterFilter((IParameterFilter) make(c));
        }
        for (Object c : w.getJSONArray("consoleCommands")) {
            state.getInterpreter().registerConsoleFiredCommand((ConsoleFiredCommand) make(c));
        }
        for (Object c : w.getJSONArray("commands")) {
            state.getGame().registerCommand((Command) make(c));
        }

        ServletContextHandler context = new ServletContextHandler();
        for (String name : w.getJSONObject("handlers").keySet()) {
            // Each handler name becomes a path prefix, so a handler under the name items answers
            // /codex/items/ and everything below it.
            context.addServlet(new ServletHolder((Servlet) make(w.getJSONObject("handlers").get(name))), "/codex/" + name + "/*");
        }

        // Each character gets its own account, is made that account's active character, and is
        // registered with the state.
        for (Object o : w.getJSONArray("characters")) {
            Account account = new Account(((JSONObject) o).getString("account"), 800, 600);
            PlayerCharacter pc = new PlayerCharacter((JSONObject) o, account);
            account.setActiveCharacter(pc);
            state.addAccount(account);
            state.addCharacter(pc);
        }
        // The first character in the JSON is found again by name through the state.
        PlayerCharacter pc = state.findCharacter(w.getJSONArray("characters").getJSONObject(0).getString("name"));

        String text = args[1];
        // Filters run in the order the interpreter lists them, and each one gets the text the
        // previous one returned.
        for (String f : state.getInterpreter().listConsoleParameterFilters()) {
            text = state.getInterpreter().getConsoleParameterFilter(f).postProcess(text, pc, new CommandProperties());
        }
        System.out.println("console: " + text);

        for (int i = 2; i < args.length; i++) {
            // Sends one crafted metric per recipe id argument, with the id under recipeId.
            pc.getMetricsManager().handleMetricUpdate("CORE.METRIC.ITEM.CRAFTED", new JSONObject().put("recipeId", args[i]));
        }
        for (Map.Entry<String, CommandProperties> r : state.getGame().requests) {
            // Each queued request is read as carrying a recipe under the recipe key and is printed
            // by its id.
            System.out.println("queued: " + r.getKey() + " " + r.getValue().getRecipe("recipe").getRecipeId());
        }
        for (byte[] m : pc.getAccount().getConnection().messages) {
            // Each message is read as two UTF strings, the recipe and the result.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(m));
            System.out.println("sent to " + pc.getName() + ": recipe " + in.readUTF() + ", result " + in.readUTF());
        }

        // Bound to localhost only, on the port given as the first argument.
        org.eclipse.jetty.server.Server jetty = new org.eclipse.jetty.server.Server(new InetSocketAddress("localhost", Integer.parseInt(args[0])));
        jetty.setHandler(context);
        jetty.start();
        // The handler names print in sorted order.
        System.out.println("serving http://localhost:" + args[0] + "/codex/" + new TreeSet<String>(w.getJSONObject("handlers").keySet()) + " (Ctrl-C stops)");
        // Blocks the main thread until the server stops.
        jetty.join();
    }

    private static void addProperties(JSONArray defs, java.util.Collection<PropertyDefinition> to) {
        for (Object o : defs) {
            // Each definition object needs both string fields, otherwise getString throws.
            to.add(new PropertyDefinition(((JSONObject) o).getString("key"), ((JSONObject) o).getString("description")));
        }
    }

    private static Object make(Object className) throws ReflectiveOperationException {
        // The value is cast to a class name, which must have a public no-argument constructor.
        return Class.forName((String) className).getConstructor().newInstance();
    }
}
