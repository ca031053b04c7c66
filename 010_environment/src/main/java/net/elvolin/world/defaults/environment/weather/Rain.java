/*
 * Rain weather that also strikes lightning in its hardiness zone at intervals. The constructor
 * picks a random strike interval and records the current calendar minute; each update compares the
 * calendar minute with the last strike. Once the interval has passed, each active instance
 * containing a biome of the zone gets one random strike point and a LIGHTNING.STRIKE environment
 * event there. Players standing in the zone then get a client command that plays the strike.
 */
package net.elvolin.world.defaults.environment.weather;

import java.util.ArrayList;
import java.util.List;

import net.elvolin.Server;
import net.elvolin.command.CommandProperties;
import net.elvolin.math.Location;
import net.elvolin.math.Point;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.state.State;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.world.biome.Biome;
import net.elvolin.world.environment.IEnvironment;
import net.elvolin.world.environment.calendar.BaseCalendar;
import net.elvolin.world.environment.hz.HardinessZone;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rain extends CommandableWeather {
	private static final Logger LOGGER = LoggerFactory.getLogger(Rain.class);
	
	/**
	 * Calendar minutes, taken as calendar time divided by seconds per minute; the interval uses
	 * the same unit.
	 */
	private long                   lastStrikeMinute;
	private long                   strikeIntervalMinutes;
	private long                   currentMinute;
	
	private IEnvironment           environment;
	private BaseCalendar           calendar;
	
	public Rain(String id, HardinessZone hardinessZone, JSONObject args) {
		super(id, hardinessZone, args);
		
		// When the world generator runs without state these fields stay unset, and update reads
		// calendar and environment, so updates need a Rain built with state.
		if (!WorldGenerator.isNoState()) {
			// nextInt(5) + 5 gives 5 to 9 minutes between strikes.
			strikeIntervalMinutes = WorldGenerator.getRandom().nextInt(5) + 5;
			
			environment     = State.instance().getWorld().getSubsystems().getEnvironment();
			calendar        = environment.getCalendar();
			lastStrikeMinute = calendar.getTime() / calendar.getSecondsInMinute();
		}
	}
	
	/**
	 * Samples up to 32 random terrain cells and returns the first whose biome belongs to this
	 * weather's hardiness zone, or null if no sample matches. The same Point object is reused for
	 * every try.
	 */
	private Point findStrikePoint(Instance instance) {
		Point p = new Point(-1,-1);
		short size = instance.getTerrain().getSize();
		
		for (int i = 0; i < 32; i++) {
			p.setX(WorldGenerator.getRandom().nextInt(size));
			p.setY(WorldGenerator.getRandom().nextInt(size));
			if (instance.getTerrain().getBiome(instance.getTerrain().getBiomeAt(p.getX(),p.getY())).getHardinessZone() == getHardinessZone().getId()) return p;
		}
		
		return null;
	}
	
	@Override
	public String getName() {
		return "Rain";
	}

	@Override
	public String getDescription() {
		return "Rain pours down upon the earth.";
	}

	@Override
	public double getPrecipitationAmount() {
		return 1.0;
	}
	
	@Override
	public void update(double weatherStrength, long calendarTime) {
		super.update(weatherStrength, calendarTime);
		
		currentMinute = calendar.getTime() / calendar.getSecondsInMinute();
		
		// The comparison is strict: with interval 7 and a last strike at minute 100, minute 107
		// waits and minute 108 strikes. The last strike is reset before instances are checked, so
		// the interval restarts even if no instance qualifies.
		if (currentMinute - lastStrikeMinute > strikeIntervalMinutes) {
			lastStrikeMinute = currentMinute;
			
			List<Instance>         active      = State.instance().getWorld().listActiveInstances();
			HardinessZone          hz          = getHardinessZone();
			Point                  p           = null;
			boolean                apply       = false;
			List<PlayerCharacter>  chars;
			List<String>           accounts    = new ArrayList<String>();
			CommandProperties      properties;
			
			for (Instance i : active) {
				apply = false;
				
				// An instance qualifies only if one of its biomes is in this zone, which avoids
				// sampling instances that cannot match.
				for (Byte b : i.getTerrain().listBiomeIds()) {
					if (i.getTerrain().getBiome(b).getHardinessZone() == hz.getId()) {
						apply = true;
						break;
					}
				}
				
				if (apply && (p = findStrikePoint(i)) != null) {
					// The account list is shared across instances and cleared so each command
					// targets only this instance's players.
					accounts.clear();
					
					LOGGER.info("Lightning in instance: " + i.getInstanceId() + ", hardiness zone: " + hz.getId() + " @" + p + ".");
					
					environment.triggerEnvironmentEvent("LIGHTNING.STRIKE",new Location(i.getInstanceId(),p));
					
					chars = State.instance().listActiveCharactersInInstance(i.getInstanceId());
					
					Biome biome = null;
					for (PlayerCharacter c : chars) {
						biome = null;
						
						// Game mode 0 uses the character's location and mode 1 the account's
						// editing location; characters in other modes are not sent the strike.
						if (c.getAccount().getGameMode() == 0) {
							biome = i.getTerrain().getBiome(i.getTerrain().getBiomeAt(c.getLocation().getX(),c.getLocation().getY()));
						} else if (c.getAccount().getGameMode() == 1) {
							//editing accounts are placed at their editing location
							biome = i.getTerrain().getBiome(i.getTerrain().getBiomeAt(c.getAccount().getEditingLocation().getX(),c.getAccount().getEditingLocation().getY()));
						}
						
						if (biome != null && biome.getHardinessZone() == hz.getId()) accounts.add(c.getAccount().getAccountName());
					}
					
					// Nothing is queued before the server has started or when no player is in the
					// zone. Failures while queuing are swallowed, so the weather update carries
					// on.
					if (Server.hasStarted() && accounts.size() > 0) {
						try {
							properties = new CommandProperties();
							
							properties.set("accounts",accounts);
							// The client script checks that this weather id is present before
							// triggering the strike at the chosen point.
							properties.setString("code", "if(game.environment && game.environment.hasWeather('" + getId() + "')){game.environment.getWeather('" + getId() + "').triggerLightning({x:" + p.getX() + ",y:" + p.getY() + "})}");
							
							State.instance().getGame().addIncomingRequest("CORE.COMMAND.CLIENT.EXECUTION",properties);
						} catch (Exception ex) {
							//ignore
						}
					}
				}
			}
		}
	}
}
