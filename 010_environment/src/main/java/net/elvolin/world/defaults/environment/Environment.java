/*
 * Runs the world clock, temperature and weather lookups, seasonal item states and environment
 * listeners on top of a calendar. The constructor reads the "env" config (tick length, start time,
 * hardiness zones, sample count, seasonal prefixes and interval), and when world state exists a
 * world property may override the tick length. dumpState writes those same keys back, so saveState
 * produces a config the constructor can read again. update turns elapsed time into calendar
 * seconds, redraws the random temperature samples when the season changes, and updates each
 * hardiness zone. Location lookups resolve location to biome, biome to zone, and read from that
 * zone.
 */
package net.elvolin.world.defaults.environment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.elvolin.command.CommandProperties;
import net.elvolin.command.ex.CommandNotSupportedException;
import net.elvolin.command.ex.IsNotServerInvokedCommand;
import net.elvolin.math.Location;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.state.State;
import net.elvolin.state.SubsystemBase;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.biome.Biome;
import net.elvolin.world.defaults.environment.calendar.SimpleGaulishCalendar;
import net.elvolin.world.environment.IEnvironment;
import net.elvolin.world.environment.calendar.BaseCalendar;
import net.elvolin.world.environment.climate.BaseClimateInformation;
import net.elvolin.world.environment.event.IEnvironmentListener;
import net.elvolin.world.environment.hz.HardinessZone;
import net.elvolin.world.environment.hz.TemperatureGradient;
import net.elvolin.world.environment.weather.BaseWeather;
import net.elvolin.world.environment.weather.BaseWeatherForecast;
import net.elvolin.world.instance.Instance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Environment extends SubsystemBase implements IEnvironment {
	private static final String[] DEFAULT_CONFIGS = new String[] {
		"env"
	};
	
	/**
	 * Amount of update time that makes one calendar second; secondAccumulator keeps whatever is
	 * left below it between calls.
	 */
	private long secondLength;
	private long secondAccumulator;
	
	private BaseCalendar calendar;
	private HardinessZone[] hardinessZones;
	
	/**
	 * Starts at -1, which differs from the calendar's season indices, so the first update that
	 * advances the clock always takes the season-change branch and fills the samples.
	 */
	private int lastSeason;
	
	/**
	 * Number of random temperature samples spread across one season; randomTemps holds them and is
	 * indexed by getTemperatureForZone.
	 */
	private int tempMapGradient;
	private double[] randomTemps;
	
	/**
	 * Indexed by season number; getItemStatePrefixForSeason wraps the index before reading it.
	 */
	private String[] seasonPrefixes;
	private long placeableItemUpdateInterval;
	
	/**
	 * Maps listener type to an inner map of listener id to listener.
	 */
	private Map environmentListeners;
	
	public Environment() {
		JSONObject configObject = getConfigObject("env");
		
		this.calendar = new SimpleGaulishCalendar(0);
		
		this.secondLength = 50;
		this.secondAccumulator = 0;
		this.tempMapGradient = 8;
		this.lastSeason = -1;
		this.placeableItemUpdateInterval = 5 * 1000;
		
		this.environmentListeners = new HashMap();
		
		// Every key is optional; a missing key or a JSONException keeps the default set above.
		if (configObject!=null) {
			if (configObject.has("secondLength")) {
				try {
					this.secondLength = configObject.getLong("secondLength");
				} catch (JSONException e) { }
			}
			
			if (configObject.has("time")) {
				try {
					this.calendar.setTime(configObject.getLong("time"));
				} catch (JSONException e) { }
			}
			
			if (configObject.has("hardinessZones")) {
				try {
					this.hardinessZones = new HardinessZone[configObject.getJSONArray("hardinessZones").length()];
					
					for (int i = 0; i < this.hardinessZones.length; i++) {
						this.hardinessZones[i] = new HardinessZone(
							configObject.getJSONArray("hardinessZones").getJSONObject(i)
						);
					}
				} catch (JSONException e) { }
			}
			
			if (configObject.has("tempMapGradient")) {
				try {
					this.tempMapGradient = configObject.getInt("tempMapGradient");
				} catch (JSONException e) { }
			}
			
			if (configObject.has("seasonalPlaceableItemStatePrefixes")) {
				try {
					this.seasonPrefixes = new String[configObject.getJSONArray("seasonalPlaceableItemStatePrefixes").length()];
					
					for (int i = 0; i < this.seasonPrefixes.length; i++) {
						this.seasonPrefixes[i] = configObject.getJSONArray("seasonalPlaceableItemStatePrefixes").getString(i);
					}
				} catch (JSONException e) { }
			}
			
			if (configObject.has("seasonalPlaceableItemUpdateInterval")) {
				try {
					this.placeableItemUpdateInterval = configObject.getLong("seasonalPlaceableItemUpdateInterval");
				} catch (JSONException e) { }
			}
		}
		
		// Only with world state is randomTemps allocated, and only its last slot is seeded,
		// because the first season change copies that slot into slot 0 and draws the rest.
		if (!WorldGenerator.isNoState()) {
			this.secondLength = State.instance().getWorld().getWorldConfigProperty("environment.second.length",this.secondLength);
			
			this.randomTemps = new double[this.tempMapGradient];
			this.randomTemps[(this.randomTemps.length - 1)] = WorldGenerator.getRandom().nextDouble();
		}
		
		// Used when the config gave no prefix list; the empty prefix belongs to season 0.
		if (this.seasonPrefixes==null) {
			this.seasonPrefixes = new String[] {
				"",
				"fall-",
				"winter-",
				"spring-"
			};
		}
	}
	
	public BaseClimateInformation getClimateInformation() {
		return null;
	}
	
	public BaseWeatherForecast getCurrentWorldwideWeatherForecast() {
		return null;
	}
	
	public BaseWeather getWeatherForZone(HardinessZone hz) {
		return hz.getCurrentWeather();
	}
	
	@Override
	public BaseWeather getWeatherForLocation(Location loc) {
		Instance i;
		
		// Looks up the location's instance, reads the biome id at its x and y from the terrain,
		// turns it into a Biome and delegates.
		return getWeatherForBiome(
			(i = State.instance().getWorld().getInstance(loc.getInstanceId())).getTerrain().getBiome(
				i.getTerrain().getBiomeAt(loc.getLocation().getX(),loc.getLocation().getY())
			)
		);
	}
	
	public BaseWeather getWeatherForBiome(Biome b) {
		// A location with no biome has no weather.
		if (b==null) {
			return null;
		}
		
		// An unknown zone id falls back to the first configured zone, as getHardinessZone does.
		return getWeatherForZone(getHardinessZone(b.getHardinessZone()));
	}
	
	public double getTemperatureForZone(HardinessZone zone) {
		TemperatureGradient tg = zone.getSeasonalTemp(this.calendar.getSeason());
		
		int base;
		double fraction;
		double sample;
		
		// Interpolate between the two random samples surrounding the current season progress
		base = (int)Math.floor(this.calendar.getSeasonProgress() * (this.tempMapGradient - 1));
		// With tempMapGradient 8 and season progress 0.5, the position is 0.5 * 7 = 3.5, so base
		// is 3, fraction is 0.5 and the sample lies midway between randomTemps[3] and
		// randomTemps[4].
		fraction = (this.calendar.getSeasonProgress() * (this.tempMapGradient - 1)) - base;
        sample = this.randomTemps[base] + ((this.randomTemps[base+1] - this.randomTemps[base]) * fraction);
		
		// Solar position (0 at midnight, 1 at noon) scales the sample between zone min and max;
		// sample 0.6, solar 0.5, min 10, max 30 gives 0.3*20+10 = 16.
		return ((sample * this.calendar.getSolarPosition()) * (tg.getMaxTemp() - tg.getMinTemp())) + tg.getMinTemp();
	}
	
	@Override
	public double getTemperatureForLocation(Location loc) {
		Instance i;
		
		return getTemperatureForBiome(
			(i = State.instance().getWorld().getInstance(loc.getInstanceId())).getTerrain().getBiome(
				i.getTerrain().getBiomeAt(loc.getLocation().getX(),loc.getLocation().getY())
			)
		);
	}
	
	public double getTemperatureForBiome(Biome biome) {
		if (biome==null) {
			// With no biome, a fixed 20.0 is returned instead of a zone temperature.
			return 20.0;
		}
		
		return getTemperatureForZone(getHardinessZone(biome.getHardinessZone()));
	}
	
	@Override
	public HardinessZone getHardinessZone(int id) {
		// Linear search by id that returns the first match; if no zone matches, element 0 is
		// returned.
		for (int i = 0; i < this.hardinessZones.length; i++) {
			if (this.hardinessZones[i].getId()==id) {
				return this.hardinessZones[i];
			}
		}
		
		return this.hardinessZones[0];
	}
	
	public String getItemStatePrefixForSeason(int season) {
		// Only one step of wrapping: any value above the maximum becomes 0 and any negative value
		// becomes the maximum, so asking for the season after the last one yields the first.
		if (season > getCalendar().getMaximumAllowableSeason()) {
			season = 0;
		} else if (season < 0) {
			season = getCalendar().getMaximumAllowableSeason();
		}
		
		return this.seasonPrefixes[season];
	}

	public String getNamespace() {
		return "net.elvolin.world.defaults.environment";
	}

	protected String[] getDefaultConfigs() {
		return DEFAULT_CONFIGS;
	}
	
	/**
	 * Writes the same keys the constructor reads; any exception while building yields null instead
	 * of a partial object.
	 */
	public JSONObject dumpState() {
		try {
			JSONObject retval = new JSONObject();
			
			JSONArray hardinessZoneArray = new JSONArray();
			JSONArray seasonalPrefixArray = new JSONArray(); 
			
			retval.put("secondLength",this.secondLength);
			retval.put("time",this.calendar.getTime());
			retval.put("tempMapGradient",this.tempMapGradient);
			retval.put("seasonalPlaceableItemUpdateInterval",this.placeableItemUpdateInterval);
			retval.put("seasonalPlaceableItemStatePrefixes",seasonalPrefixArray);
			
			retval.put("hardinessZones",hardinessZoneArray);
			
			for (int i = 0; i < this.hardinessZones.length; i++) {
				hardinessZoneArray.put(this.hardinessZones[i].toJSONObject());
			}
			
			for (int i = 0; i < this.seasonPrefixes.length; i++) {
				seasonalPrefixArray.put(this.seasonPrefixes[i]);
			}
			
			return retval;
		} catch (Exception e) {
			return null;
		}
	}
	
	public void saveState() {
		try {
			// Stored under "env", the name the constructor loads, so saved time, zones and
			// prefixes are picked up next start.
			saveConfigObject("env",dumpState());
		} catch (Exception e) { }
	}
	
	public void update(long time) {
		// Calendar seconds advance only in whole multiples of secondLength; zones are updated only
		// on calls that advance the clock, and they receive this call's time, not the accumulated
		// total.
		this.secondAccumulator += time;
		
		// With secondLength 50 and 120 accumulated, the clock advances 2 seconds and the leftover
		// 20 is kept for the next update.
		if (this.secondAccumulator >= this.secondLength) {
			// With this calendar, setSeconds rebuilds the time from total seconds, so a count past
			// 59 rolls over into minutes and larger units.
			this.getCalendar().setSeconds((int)(this.getCalendar().getSeconds() + (this.secondAccumulator / this.secondLength)));
			this.secondAccumulator %= this.secondLength;
			
			if (this.getCalendar().getSeason()!=this.lastSeason) {
				this.lastSeason = this.getCalendar().getSeason();
				// The last sample of the old season becomes the first of the new one, so
				// interpolated temperatures run on across the boundary while the remaining samples
				// are redrawn.
				this.randomTemps[0] = this.randomTemps[(this.randomTemps.length - 1)];
				
				for (int i = 1; i < this.tempMapGradient; i++) {
					this.randomTemps[i] = WorldGenerator.getRandom().nextDouble();
				}
			}
			
			for (HardinessZone hz : this.hardinessZones) {
				hz.update(this,time);
			}
		}
	}
	
	@Override
	public BaseCalendar getCalendar() {
		return this.calendar;
	}
	
	/**
	 * Returns a separate calendar; it is not the one this environment advances in update.
	 */
	public BaseCalendar newCalendar(long time) {
		return new SimpleGaulishCalendar(time);
	}
	
	public long getPlaceableItemUpdateThreshold() {
		return this.placeableItemUpdateInterval;
	}
	
	public String getPlaceableItemStatePrefix(PlaceableItemInstance pii) {
		// Non-seasonal items, and items whose seasonalBias cannot be read, get null.
		if (pii.getItemDef().isSeasonal()) {
			try {
				double seasonProgress = getCalendar().getSeasonProgress();
				int currentSeason = getCalendar().getSeason();
				
				// Between 10% and 90% of the season every seasonal item shows the current season.
				if (seasonProgress > 0.1 && seasonProgress < 0.9) {
					return getItemStatePrefixForSeason(currentSeason);
				} else {
					// Near a season edge the item's own bias decides. With bias 0.3 and progress
					// 0.95 both tests fail, because (0.3 - 0.5) * 0.1 is -0.02, so the result is
					// null. With bias 0.6 the next season's prefix appears once progress exceeds
					// 0.9 + 0.06 = 0.96.
					double bias = pii.getUserDefinedData().getDouble("seasonalBias");
					
					if (bias < 0.5) {
						if (seasonProgress <= 0.9 || seasonProgress < (bias - 0.5) * 0.1) {
							return getItemStatePrefixForSeason(currentSeason);
						} else {
							return null;
						}
					} else {
						if (seasonProgress >= 0.9 && seasonProgress - 0.9 > bias * 0.1) {
							return getItemStatePrefixForSeason(currentSeason + 1);
						} else {
							return null;
						}
					}
				}
			} catch (JSONException e) { }
		}
		
		return null;
	}
	
	/**
	 * Queues the weather management command in mode 0 for the given character; both command
	 * exceptions are swallowed.
	 */
	public void totalWeatherUpdate(PlayerCharacter character) {
		try {
			CommandProperties props = new CommandProperties();
			
			props.setInt("mode",0);
			props.setPlayerCharacter("character",character);
			
			State.instance().getGame().addIncomingRequest("CORE.COMMAND.ENVIRONMENT.MANAGE.WEATHER",props);
		} catch (CommandNotSupportedException ex) {
		} catch (IsNotServerInvokedCommand ex) { }
	}
	
	/**
	 * Creates the inner map for a type on first use; registering the same id under the same type
	 * again replaces the earlier listener.
	 */
	public void registerEnvironmentListener(IEnvironmentListener listener) {
		if (!this.environmentListeners.containsKey(listener.getType())) {
			this.environmentListeners.put(listener.getType(),new HashMap());
		}
		
		((Map)this.environmentListeners.get(listener.getType())).put(
			listener.getId(),
			listener
		);
	}
	
	/**
	 * Removes the id from every type's map, since the caller does not give the type.
	 */
	public void unregisterEnvironmentListener(String id) {
		for (String type : (Set<String>)this.environmentListeners.keySet()) {
			((Map)this.environmentListeners.get(type)).remove(id);
		}
	}
	
	@Override
	public void triggerEnvironmentEvent(String eventType, Object... properties) {
		if (this.environmentListeners.containsKey(eventType)) {
			for (IEnvironmentListener listener : (
				(Map<String,IEnvironmentListener>)this.environmentListeners.get(eventType)
			).values()) {
				listener.environmentEventOccurred(properties);
			}
		}
	}
}
