// Stand-in for the engine's HardinessZone: it holds a zone's JSON, seasonal temperatures, and the current weather, which it starts, updates for its duration and finishes; it is not the engine's code.
package net.elvolin.world.environment.hz;

import net.elvolin.world.environment.IEnvironment;
import net.elvolin.world.environment.weather.BaseWeather;

import org.json.JSONArray;
import org.json.JSONObject;

public class HardinessZone {
    private final JSONObject json;
    private BaseWeather currentWeather;
    private long weatherRemaining;
    private double weatherStrength = 1.0;

    public HardinessZone(JSONObject json) {
        this.json = json;
    }

    public int getId() {
        return json.getInt("id");
    }

    public BaseWeather getCurrentWeather() {
        return currentWeather;
    }

    /** Finishes the weather it replaces and starts the new one, which lasts duration ms. */
    public void setCurrentWeather(BaseWeather w, long duration) {
        if (currentWeather != null) {
            currentWeather.finished(weatherStrength);
        }

        this.currentWeather = w;
        this.weatherRemaining = duration;

        if (w != null) {
            w.started(weatherStrength);
        }
    }

    /** The strength handed to the weather (a host setting; 1.0 unless set). */
    public void setWeatherStrength(double strength) {
        this.weatherStrength = strength;
    }

    /** "seasonalTemps" holds one {"min","max"} object per season. */
    public TemperatureGradient getSeasonalTemp(int season) {
        JSONArray temps = json.getJSONArray("seasonalTemps");
        return new TemperatureGradient(temps.getJSONObject(season));
    }

    public JSONObject toJSONObject() {
        return json;
    }

    /** Updates the current weather by time ms and finishes it once its duration has passed. */
    public void update(IEnvironment env, long time) {
        if (currentWeather == null) {
            return;
        }

        weatherRemaining -= time;

        if (weatherRemaining <= 0) {
            currentWeather.finished(weatherStrength);
            currentWeather = null;
        } else {
            currentWeather.update(weatherStrength, env.getCalendar().getTime());
        }
    }
}
