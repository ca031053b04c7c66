/*
 * Snow weather with a fixed name and description that always reports snowing and leaves
 * precipitation to the commandable base; updates pass straight through to that base.
 */
package net.elvolin.world.defaults.environment.weather;

import net.elvolin.world.environment.hz.HardinessZone;

import org.json.JSONObject;

public class Snow extends CommandableWeather {
	public Snow(String id, HardinessZone hardinessZone, JSONObject args) {
		super(id, hardinessZone, args);
	}
	
	@Override
	public String getName() {
		return "Snow";
	}

	@Override
	public String getDescription() {
		return "Snow falls to cover the land in white.";
	}

	@Override
	public boolean isSnowing() {
		return true;
	}
	
	@Override
	public void update(double weatherStrength, long calendarTime) {
		super.update(weatherStrength, calendarTime);
	}
}
