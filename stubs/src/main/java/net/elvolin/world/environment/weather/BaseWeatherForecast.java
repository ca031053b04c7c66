// Stand-in for the engine's BaseWeatherForecast: an empty forecast report; it is not the engine's code.
package net.elvolin.world.environment.weather;

import org.json.JSONObject;

public class BaseWeatherForecast {
    public JSONObject toJSONObject() {
        return new JSONObject();
    }
}
