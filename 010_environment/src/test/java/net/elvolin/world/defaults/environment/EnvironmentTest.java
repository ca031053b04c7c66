/*
 * Checks the Environment through an EnvironmentFixture: the calendar advancing with update times,
 * temperatures from each zone's seasonal ranges, weather lasting its duration, saved state
 * reloading into a new Environment, and the seasonal prefix of a placeable item. SEASON is one
 * season in calendar seconds, so n * SEASON starts season n.
 */
package net.elvolin.world.defaults.environment;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;

import net.elvolin.math.*;
import net.elvolin.state.item.*;
import net.elvolin.world.defaults.environment.weather.Fog;
import net.elvolin.world.environment.hz.HardinessZone;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvironmentTest {
    private static final long SEASON = 7257600;

    @TempDir
    Path dir;

    @Test
    void updatesGiveTimeTemperatureWeatherAndASavedState() throws Exception {
        try (EnvironmentFixture f = new EnvironmentFixture(dir)) {
            // 120 ms make two seconds and keep 20 ms; the next 30 ms bring that to 50, a third
            // second.
            f.env.update(120);
            f.env.update(30);
            assertEquals(3, f.env.getCalendar().getTime(), "150 ms at 50 ms a second; the 20 ms left over count toward the next");

            Location west = new Location(0, new Point(1, 1));
            Location east = new Location(0, new Point(6, 1));
            // Day 3 at midnight: the west location is in zone 1 (minimum 10) and the east one in
            // zone 2 (minimum 20).
            f.env.getCalendar().setTime(3 * 86400);
            assertEquals(10.0, f.env.getTemperatureForLocation(west), 1e-9, "midnight gives the zone's minimum");
            assertEquals(20.0, f.env.getTemperatureForLocation(east), 1e-9);
            // Noon in season 2 uses zone 1's third range, -20 to 0, so the value lies strictly
            // inside it.
            f.env.getCalendar().setTime(2 * SEASON + 12 * 3600);
            double noon = f.env.getTemperatureForLocation(west);
            assertTrue(noon > -20 && noon < 0, "season 2 noon: " + noon);

            HardinessZone zone1 = f.env.getHardinessZone(1);
            // Fog lasting 1000 is set directly on zone 1, leaving zone 2 at the east location
            // without weather.
            zone1.setCurrentWeather(new Fog("fog", zone1, null), 1000);
            assertSame(zone1.getCurrentWeather(), f.env.getWeatherForLocation(west));
            assertNull(f.env.getWeatherForLocation(east));
            f.env.update(1000);
            assertNull(f.env.getWeatherForLocation(west), "the weather ends with its duration");

            f.env.saveState();
            assertTrue(Files.readString(dir.resolve(EnvironmentFixture.PKG + "/env.json")).contains("\"seasonalTemps\""));
            // A fresh Environment reads the saved env.json, so its clock matches the one saved.
            assertEquals(f.env.getCalendar().getTime(), new Environment().getCalendar().getTime());
        }
    }

    @Test
    void seasonalPrefixesFollowSeasonProgressAndBias() throws Exception {
        try (EnvironmentFixture f = new EnvironmentFixture(dir)) {
            assertEquals("fall-", prefix(f.env, SEASON + SEASON / 2, null), "mid-season needs no bias");
            assertEquals("fall-", prefix(f.env, SEASON + SEASON / 20, 0.3));
            // 95% into season 1 with bias 0.6 yields null, while 97% into season 3 passes the
            // threshold (0.07 is above 0.06) and gets the first season's empty prefix.
            assertNull(prefix(f.env, SEASON + SEASON * 95 / 100, 0.6), "0.95 - 0.9 is not past 0.6 * 0.1");
            assertEquals("", prefix(f.env, 3 * SEASON + SEASON * 97 / 100, 0.6), "past it the next season, here the first");
        }
    }

    private static String prefix(Environment env, long time, Double bias) {
        // Sets the clock, then asks for the prefix of a seasonal placeable whose user data carries
        // seasonalBias; putOpt leaves the key out when bias is null.
        env.getCalendar().setTime(time);
        PlaceableItemInstance tree = new PlaceableItemInstance(1, 0, new Item(new JSONObject("{seasonal:true}")), null);
        tree.setUserDefinedData(new JSONObject().putOpt("seasonalBias", bias));
        return env.getPlaceableItemStatePrefix(tree);
    }
}
