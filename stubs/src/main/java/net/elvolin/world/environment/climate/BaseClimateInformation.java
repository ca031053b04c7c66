// Stand-in for the engine's BaseClimateInformation: an empty climate report; it is not the engine's code.
package net.elvolin.world.environment.climate;

import org.json.JSONObject;

public class BaseClimateInformation {
    public JSONObject toJSONObject() {
        return new JSONObject();
    }
}
