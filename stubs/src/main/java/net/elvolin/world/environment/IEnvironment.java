// Stand-in for the engine's IEnvironment: the environment subsystem contract; it is not the engine's code.
package net.elvolin.world.environment;

import net.elvolin.math.Location;
import net.elvolin.world.environment.calendar.BaseCalendar;
import net.elvolin.world.environment.climate.BaseClimateInformation;
import net.elvolin.world.environment.hz.HardinessZone;
import net.elvolin.world.environment.weather.BaseWeather;
import net.elvolin.world.environment.weather.BaseWeatherForecast;

public interface IEnvironment {
    BaseCalendar getCalendar();

    HardinessZone getHardinessZone(int id);

    BaseWeather getWeatherForLocation(Location loc);

    double getTemperatureForLocation(Location loc);

    void triggerEnvironmentEvent(String eventType, Object... properties);

    BaseClimateInformation getClimateInformation();

    BaseWeatherForecast getCurrentWorldwideWeatherForecast();
}
