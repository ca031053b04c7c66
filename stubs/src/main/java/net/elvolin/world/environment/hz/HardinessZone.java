// Stand-in for the engine's HardinessZone: it holds a zone's JSON, seasonal temperatures and current weather; it is not the engine's code.
package net.elvolin.world.environment.hz;

import net.elvolin.world.environment.IEnvironment;
import net.elvolin.world.environment.weather.BaseWeather;

import org.json.JSONArray;
import org.json.JSONObject;

public class HardinessZone {
    private final JSONObject json;
    private BaseWeather currentWeather;
    private long weatherRemaining;

    public HardinessZone(JSONObject json) {
        this.json = json;
    }

    public int getId() {
        return json.getInt("id");
    }

    public BaseWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(BaseWeather w, long duration) {
        this.currentWeather = w;
        this.weatherRemaining = duration;
    }

    /** "seasonalTemps" holds one {"min","max"} object per season. */
    public TemperatureGradient getSeasonalTemp(int season) {
        JSONArray temps = json.getJSONArray("seasonalTemps");
        return new TemperatureGradient(temps.getJSONObject(season));
    }

    public JSONObject toJSONObject() {
        return json;
    }

    /** Updates the current weather and ends it once its duration has passed. */
    public void update(IEnvironment env, long time) {
        if (currentWeather == null) {
            return;
        }

        weatherRemaining -= time;

        if (weatherRemaining <= 0) {
            currentWeather.finished(1.0);
            currentWeather = null;
        } else {
            currentWeather.update(1.0, env.getCalendar().getTime());
        }
    }
}
