package net.elvolin.world.defaults.environment.weather;

import net.elvolin.Server;
import net.elvolin.command.CommandProperties;
import net.elvolin.state.State;
import net.elvolin.world.environment.hz.HardinessZone;
import net.elvolin.world.environment.weather.BaseWeather;

import org.json.JSONObject;

/**
 * Weather that tells the clients when it starts (ManageWeatherCommand mode 1, with its client class
 * and args) and when it finishes (mode 2, id only). The client class is BaseWeather's: the weather's
 * own class name, so Rain and Snow differ under one id.
 */
public abstract class CommandableWeather extends BaseWeather {
    public CommandableWeather(String id, HardinessZone hardinessZone, JSONObject args) {
        super(id, hardinessZone, args);
    }

    @Override
    public void started(double weatherStrength) {
        queue(1);
    }

    @Override
    public void finished(double weatherStrength) {
        queue(2);
    }

    // Queued only once the server has started; a failure to queue is ignored, as Rain does.
    private void queue(int mode) {
        if (Server.hasStarted()) {
            try {
                CommandProperties properties = new CommandProperties();

                properties.setInt("mode", mode);
                properties.setInt("hardinessZone", getHardinessZone().getId());
                properties.setString("weatherId", getId());

                if (mode == 1) {
                    properties.setString("implClass", getClientSideImplClass());
                    properties.set("implArgs", getClientSideImplArgs());
                }

                State.instance().getGame().addIncomingRequest("CORE.COMMAND.ENVIRONMENT.MANAGE.WEATHER", properties);
            } catch (Exception ex) {
                //ignore
            }
        }
    }
}
