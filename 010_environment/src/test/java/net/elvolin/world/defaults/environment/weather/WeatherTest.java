/*
 * Tests the weather classes inside an environment fixture. Rain strikes lightning after its
 * interval and tells the clients of players in the struck zone, and rain-or-snow changes kind when
 * the zone's strength reaches zero. Results are read from an environment listener and from game
 * requests filtered by key. Stopping the server still lets weather act, but nothing more is
 * announced.
 */
package net.elvolin.world.defaults.environment.weather;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.*;

import net.elvolin.Server;
import net.elvolin.command.CommandProperties;
import net.elvolin.math.Location;
import net.elvolin.state.State;
import net.elvolin.world.defaults.environment.EnvironmentFixture;
import net.elvolin.world.environment.event.IEnvironmentListener;
import net.elvolin.world.environment.hz.HardinessZone;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WeatherTest {
    /**
     * Time passed to update is counted in these units, so 4 * MINUTE is four minutes of game time.
     */
    private static final long MINUTE = 3000;

    @TempDir
    Path dir;

    @Test
    void rainStrikesLightningOnceItsIntervalHasPassed() throws Exception {
        try (EnvironmentFixture f = new EnvironmentFixture(dir)) {
            // Scout stands at x 2 and Bard at x 6, and only Scout is told of a strike that lands
            // at x below 4.
            f.player("Scout", 2, 6);
            f.player("Bard", 6, 2);
            List<Location> strikes = new ArrayList<Location>();
            // The listener records the location passed as the first parameter of each lightning
            // strike event.
            f.env.registerEnvironmentListener(new IEnvironmentListener() {
                public String getType() { return "LIGHTNING.STRIKE"; }
                public String getId() { return "test"; }
                public void environmentEventOccurred(Object... p) { strikes.add((Location) p[0]); }
            });
            HardinessZone zone1 = f.env.getHardinessZone(1);
            zone1.setCurrentWeather(new Rain("r", zone1, new JSONObject()), 100 * MINUTE);

            f.env.update(4 * MINUTE);
            assertEquals(List.of(), strikes, "the interval is 5 to 9 minutes");
            // Ten minutes in all passes the longest interval, so a strike has fired.
            f.env.update(6 * MINUTE);
            int x = strikes.get(0).getLocation().getX();
            assertTrue(x < 4, "the strike is in zone 1");
            CommandProperties client = requests("CORE.COMMAND.CLIENT.EXECUTION").get(0);
            assertEquals(List.of("Scout"), client.get("accounts"));
            // The client code names the weather id given to the rain and the strike's x.
            assertTrue(client.getString("code").contains("getWeather('r').triggerLightning({x:" + x + ","));

            // With the server stopped the strike still happens, but no client request is queued.
            Server.setStarted(false);
            f.env.update(10 * MINUTE);
            assertEquals(2, strikes.size());
            assertEquals(1, requests("CORE.COMMAND.CLIENT.EXECUTION").size(), "clients are told only once the server has started");
        }
    }

    @Test
    void snowSnowsFogIsLightAndRainOrSnowSwitchesKindAtZeroStrength() throws Exception {
        try (EnvironmentFixture f = new EnvironmentFixture(dir)) {
            HardinessZone zone1 = f.env.getHardinessZone(1);
            assertTrue(new Snow("s", zone1, null).isSnowing());
            assertEquals(0.25, new Fog("f", zone1, null).getPrecipitationAmount());

            RainOrSnow weather = new RainOrSnow("rs", zone1, new JSONObject());
            zone1.setCurrentWeather(weather, 100 * MINUTE);
            assertEquals("RainOrSnow (Rain)", weather.getName());
            // At strength zero the next update switches to snow. The rain is announced as finished
            // (mode 2, no class) and then snow as started.
            zone1.setWeatherStrength(0);
            f.env.update(MINUTE);
            assertTrue(weather.isSnowing());
            // A negative strength adds no further announcement, since only three are found.
            zone1.setWeatherStrength(-1);
            f.env.update(MINUTE);
            Server.setStarted(false);
            // Clearing the weather after the server stops queues nothing.
            zone1.setCurrentWeather(null, 0);
            List<String> announced = new ArrayList<String>();
            for (CommandProperties p : requests("CORE.COMMAND.ENVIRONMENT.MANAGE.WEATHER")) {
                announced.add(p.getInt("mode") + " " + p.getInt("hardinessZone") + " " + p.getString("weatherId") + " " + p.getString("implClass"));
            }
            assertEquals(List.of("1 1 rs " + Rain.class.getName(), "2 1 rs null", "1 1 rs " + Snow.class.getName()), announced,
                "one kind finishes before the other starts, and nothing is announced before the server starts");
        }
    }

    /**
     * Collects, in queue order, the properties of every game request whose key equals id.
     */
    private static List<CommandProperties> requests(String id) {
        List<CommandProperties> found = new ArrayList<CommandProperties>();
        State.instance().getGame().requests.forEach(r -> { if (r.getKey().equals(id)) found.add(r.getValue()); });
        return found;
    }
}
