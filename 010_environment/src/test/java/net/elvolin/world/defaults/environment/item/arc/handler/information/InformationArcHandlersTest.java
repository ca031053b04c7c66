/*
 * Tests the environment information arc handler. A placeable display asks for calendar, moon,
 * temperature and weather values through conduit requests, and a second placeable linked as a
 * sibling in its inventory changes which values the time conduits give. The weather handler then
 * reduces the reported weather text to a bare kind name. The test runs in an environment fixture
 * rooted in a temporary folder.
 */
package net.elvolin.world.defaults.environment.item.arc.handler.information;

import static net.elvolin.world.defaults.environment.item.arc.handler.information.EnvironmentInformationProviderArcHandler.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.elvolin.math.*;
import net.elvolin.state.item.*;
import net.elvolin.state.item.arc.handler.information.IInformationProviderArcHandler;
import net.elvolin.world.defaults.environment.EnvironmentFixture;
import net.elvolin.world.defaults.environment.weather.Fog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InformationArcHandlersTest {
    @TempDir
    Path dir;

    @Test
    void theSiblingValueSelectsTimeOrSeasonYearMoonTemperatureAndWeather() throws Exception {
        try (EnvironmentFixture f = new EnvironmentFixture(dir)) {
            // The sum sets the clock to year 2, month 6, week 2, 18:30, as the reads below
            // confirm: 30 raw minutes, hour 18 as 0.75 of a day, week 2, and month 6 as 0.5 of the
            // year.
            f.env.getCalendar().setTime(29030400L * 2 + 2419200L * 6 + 604800 * 2 + 3600 * 18 + 60 * 30);
            PlaceableItemInstance display = new PlaceableItemInstance(1, 0, null, new Point(1, 1));
            IInformationProviderArcHandler h = new EnvironmentInformationProviderArcHandler();
            ((EnvironmentInformationProviderArcHandler) h).init(display);
            // A second argument of 0 asks for the raw count and 1 asks for the fraction.
            assertEquals(30L, h.informationRequest(CONDUIT_MINUTES, 0));
            assertEquals(0.75, h.informationRequest(CONDUIT_HOURS, 1));
            assertEquals(2L, h.informationRequest(CONDUIT_WEEKS, 0));
            assertEquals(0.5, h.informationRequest(CONDUIT_MONTHS, 5, 1), "a month is a twelfth of the year; the first conduit that is 0 or 1 decides");
            assertNull(h.informationRequest(CONDUIT_DAYS, 5));
            assertTrue(h.conformsToInformationContract(CONDUIT_HOURS, CONDUIT_MINUTES), "time conduits take their contracts while the sibling value is 0");

            // The clock gets its own handler and no location. The link item names it as sibling
            // for the hours conduit, and placing the link in the display's inventory lets the
            // clock's hour reach the display's requests.
            PlaceableItemInstance clock = new PlaceableItemInstance(2, 0, null, null);
            clock.setArcHandler(new EnvironmentInformationProviderArcHandler());
            clock.getArcHandler().init(clock);
            ItemInstance link = new ItemInstance(null);
            link.setSibling(13, clock, CONDUIT_HOURS);
            display.setInventoryItem(0, 12, link);
            assertEquals(0.5, h.informationRequest(CONDUIT_SEASON, 1), "the sibling's hour 18 is not 0");
            assertFalse(h.conformsToInformationContract(CONDUIT_HOURS, CONDUIT_MINUTES));
            assertEquals(2, h.informationRequest(CONDUIT_YEAR, 1));
            assertEquals(0.5, h.informationRequest(CONDUIT_LUNAR_PHASE));
            assertEquals(f.env.getTemperatureForLocation(new Location(0, new Point(1, 1))), h.informationRequest(CONDUIT_TEMPERATURE));
            assertEquals("None (Clear Skies)", h.informationRequest(CONDUIT_WEATHER));
            // Fog in hardiness zone 1 for 1000 changes what the display reports, and the weather
            // handler reduces that report to the kind name.
            f.env.getHardinessZone(1).setCurrentWeather(new Fog("f", null, null), 1000);
            IInformationProviderArcHandler weather = new WeatherInformationProviderArcHandler();
            weather.updateInformationValue(h.informationRequest(CONDUIT_WEATHER));
            assertEquals("Fog", weather.getInformationValue());
        }
    }
}
