/*
 * Returns environment data chosen by the "mode" request parameter. With no mode, it returns the
 * overworld layer image plus the climate information and worldwide weather forecast, each
 * alongside its implementation class. "elevation" and "biome" return only the matching terrain
 * image. Any other mode returns an empty object. An exception partway stops filling the object,
 * and the keys already added are still returned.
 */
package net.elvolin.world.defaults.compendium.environment;

import javax.servlet.http.HttpServletRequest;

import net.elvolin.state.State;
import net.elvolin.state.compendium.rest.BaseCodexRESTHandler;
import net.elvolin.world.environment.IEnvironment;

import org.json.JSONObject;

public class CodexRESTHandler extends BaseCodexRESTHandler {

    public CodexRESTHandler() {
    }

    @Override
    public String getName() {
        return "Environment";
    }

    @Override
    public String getDescription() {
        return "Provides a complete accounting of this server's environment.";
    }

    @Override
    protected JSONObject handleGet(String uri,HttpServletRequest request) {
        IEnvironment env = State.instance().getWorld().getSubsystems().getEnvironment();
        JSONObject codex = new JSONObject();

        String requestedMode = null;
            
        requestedMode = request.getParameter("mode");

        System.out.println(requestedMode);

        try {
            if(requestedMode == null) {
                codex.put("layerImage",State.instance().getWorld().getOverworldInstance().getTerrain().getLayerImageData());

                // Each Impl entry stores the runtime class of the climate or forecast object so
                // the client can tell which implementation produced the JSON next to it.
                codex.put("climateInformationImpl",env.getClimateInformation().getClass());
                codex.put("climateInformation",env.getClimateInformation().toJSONObject());

                codex.put("weatherForecastImpl",env.getCurrentWorldwideWeatherForecast().getClass());
                codex.put("weatherForecast",env.getCurrentWorldwideWeatherForecast().toJSONObject());
            } else if("elevation".equals(requestedMode)) {
                codex.put("elevationImage",State.instance().getWorld().getOverworldInstance().getTerrain().getElevationImageData());
            } else if("biome".equals(requestedMode)) {
                codex.put("biomeImage",State.instance().getWorld().getOverworldInstance().getTerrain().getBiomeImageData());
            }

        } catch(Exception e) {
            // Do nothing
        }

        // Reached on success, on an unknown mode and after a caught exception alike.
        return codex;
    }

}
