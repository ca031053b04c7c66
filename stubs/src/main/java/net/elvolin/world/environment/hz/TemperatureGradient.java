// Stand-in for the engine's TemperatureGradient: it holds a minimum and maximum temperature; it is not the engine's code.
package net.elvolin.world.environment.hz;

import org.json.JSONObject;

public class TemperatureGradient {
    private final double minTemp;
    private final double maxTemp;

    public TemperatureGradient(JSONObject json) {
        this.minTemp = json.getDouble("min");
        this.maxTemp = json.getDouble("max");
    }

    public double getMinTemp() {
        return minTemp;
    }

    public double getMaxTemp() {
        return maxTemp;
    }
}
