// Stand-in for the engine's BaseWeather: it holds a weather's id, zone and arguments; it is not the engine's code.
package net.elvolin.world.environment.weather;

import net.elvolin.world.environment.hz.HardinessZone;

import org.json.JSONObject;

public abstract class BaseWeather {
    private final String id;
    private final HardinessZone hardinessZone;
    private final JSONObject args;

    public BaseWeather(String id, HardinessZone hardinessZone, JSONObject args) {
        this.id = id;
        this.hardinessZone = hardinessZone;
        this.args = args;
    }

    public String getId() {
        return id;
    }

    public HardinessZone getHardinessZone() {
        return hardinessZone;
    }

    public JSONObject getArgs() {
        return args;
    }

    public abstract String getName();

    public abstract String getDescription();

    public double getPrecipitationAmount() {
        return 0.0;
    }

    public boolean isSnowing() {
        return false;
    }

    public void update(double weatherStrength, long calendarTime) {
    }

    public void started(double weatherStrength) {
    }

    public void finished(double weatherStrength) {
    }

    public String getClientSideImplClass() {
        return getClass().getName();
    }

    public JSONObject getClientSideImplArgs() {
        return args;
    }
}
