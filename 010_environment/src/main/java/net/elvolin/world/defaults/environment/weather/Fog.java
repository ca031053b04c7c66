/*
 * Fog weather with a fixed name and description and precipitation 0.25, a quarter of Rain's 1.0.
 * Updates pass straight through to the commandable base behaviour.
 */
package net.elvolin.world.defaults.environment.weather;

import net.elvolin.world.environment.hz.HardinessZone;

import org.json.JSONObject;

public class Fog extends CommandableWeather {
	public Fog(String id, HardinessZone hardinessZone, JSONObject args) {
		super(id, hardinessZone, args);
	}
	
	@Override
	public String getName() {
		return "Fog";
	}

	@Override
	public String getDescription() {
		return "Thick fog blankets the land.";
	}

	@Override
	public double getPrecipitationAmount() {
		return 0.25;
	}
	
	@Override
	public void update(double weatherStrength, long calendarTime) {
		super.update(weatherStrength, calendarTime);
	}
}
