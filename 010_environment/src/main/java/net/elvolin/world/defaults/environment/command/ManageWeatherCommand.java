/*
 * Keeps clients informed of weather per hardiness zone. A client request casts a weather spell: it
 * is checked and wrapped in ManageWeatherAction, which later re-enters this command with mode 3.
 * Server-side calls choose a mode: 3 builds the spell's weather in the caster's zone, 0 reports a
 * player's zone weather to that player, and 1 and 2 broadcast a weather change by id. Every reply
 * is written into the shared iRes and then copied into an outer response, which goes to players
 * whose current biome lies in the affected zone.
 */
package net.elvolin.world.defaults.environment.command;

import java.lang.reflect.Constructor;
import java.util.List;

import net.elvolin.command.Command;
import net.elvolin.command.Command.Response;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.IServerInvokedCommand;
import net.elvolin.state.State;
import net.elvolin.state.character.Character;
import net.elvolin.state.character.NonPlayerCharacter;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.ItemInstance;
import net.elvolin.util.FastMath;
import net.elvolin.world.biome.Biome;
import net.elvolin.world.environment.hz.HardinessZone;
import net.elvolin.world.environment.weather.BaseWeather;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;

public class ManageWeatherCommand extends Command implements IServerInvokedCommand {
	/**
	 * Internal response built by the last handle call; getCommandLength reads its length, so it
	 * throws NullPointerException before any handle call has assigned it.
	 */
	protected Response iRes;
	
	@Override
	public String getCommandId() {
		return "CORE.COMMAND.ENVIRONMENT.MANAGE.WEATHER";
	}

	@Override
	public String getName() {
		return "Manage Weather";
	}

	@Override
	public String getDescription() {
		return "Manages weather (start / finish).";
	}

	@Override
	public boolean hasClientSide() {
		return true;
	}
	
	@Override
	public int getCommandLength() {
		return iRes.length();
	}

	@Override
	public void handle(CommandRequest req) {
		try {
			CommandProperties props = new CommandProperties();
			Character from = req.getOrigin().getAccount().getActiveCharacter();
			
			// Reads the inventory slot of the spell being cast from the request data.
			int slotIndex = req.getData().read();
			
			ItemInstance itemi = from.getInventoryItem(slotIndex,2);
			Item item = itemi.getItemDef();
			
			// Checks run in order (action allowed, spell known, not recharging); failing any ends
			// the request with no reply.
			if(!canPerformAction(from)) {
				return;
			}
			
			if(!from.knowsSpell(item.getItemId())) {
				return;
			}
			
			if(from.getCharacterStats().isRecharging(item)) {
				return;
			}
			
			props.setCharacter("actor", from);
			
			ManageWeatherAction action = new ManageWeatherAction(props,item);
			
			// A spell with zero tool charge fires at once; otherwise the action is handed to the
			// character's stats to charge.
			if(item.getToolCharge() == 0) {
				action.actionFullyCharged();
			} else {
				from.getCharacterStats().itemChargeInitiated(action);
			}
			
			iRes = initializeInternalResponse();
			
			// A leading false marks a plain acknowledgement to the caster, unlike the weather
			// payloads of the other handle, which start with true followed by the mode.
			iRes.out.writeBoolean(false);
			
			Response res = initializeResponse();
			
			res.out.write(iRes.bytes());
			
			req.getOrigin().sendMessage(res.bytes());
		} catch(Exception e) {
			
		}
	}

	@Override
	public void handle(CommandProperties commandProperties) {
		int mode = commandProperties.getInt("mode");
		
		iRes = initializeInternalResponse();
		
		iRes.out.writeBoolean(true);
		
		iRes.out.write(mode);
		
		// Weather altered by a spell cast in the caster's hardiness zone
		if(mode == 3) {
			Character character = commandProperties.getCharacter("character");
			Item item = commandProperties.getItem("spell");
			
			Instance instance = State.instance().getWorld().getInstance(character.getInstanceId());
			Biome biome = null;
			
			// Only a caster standing on a biome can change weather; that biome's hardiness zone is
			// the one altered.
			if((biome = instance.getTerrain().getBiome(instance.getTerrain().getBiomeAt(character.getLocation().getX(), character.getLocation().getY()))) != null) {
				HardinessZone hz = null;
				BaseWeather bw = null;

				try {
					hz = State.instance().getWorld().getSubsystems().getEnvironment().getHardinessZone(biome.getHardinessZone());
					
					// Duration is drawn from the tool definition's "value" entry before any
					// weather object is built.
					long duration = FastMath.valueFromRandomDefinition(item.getToolDef().getJSONObject("value"));
					
					// Without a non-null weatherType, bw stays null and is still passed to
					// setCurrentWeather with the drawn duration.
					if(item.getToolDef().has("weatherType") && !item.getToolDef().isNull("weatherType")) {
						JSONObject weatherArgs = item.getToolDef().getJSONObject("weatherType").getJSONObject("args");
						
						// The class is loaded by name and needs a public constructor taking id,
						// zone and JSON arguments; a missing class or constructor throws, which
						// ends the cast before the zone is changed and with no message sent.
						Class<?> weatherClass = ManageWeatherCommand.class.getClassLoader().loadClass(item.getToolDef().getJSONObject("weatherType").getString("class"));
						Constructor<?> weatherConstructor = weatherClass.getConstructor(new Class<?>[] { String.class, HardinessZone.class, JSONObject.class });
					
						// The id joins the NPC id or the character name with the zone id; for
						// example, a player named Ash in zone 4 gives PA_Ash_4.
						bw = (BaseWeather) weatherConstructor.newInstance(
								"PA_" + (character instanceof NonPlayerCharacter ? ((NonPlayerCharacter)character).getNpcId() : character.getName()) + "_" + hz.getId(),
								hz,
								weatherArgs);
					}
					
					hz.setCurrentWeather(bw,duration);
					// Whatever weather the zone holds after the change is reported: a present
					// flag, then its id, client class and client arguments.
					this.iRes.out.writeBoolean(hz.getCurrentWeather() != null);
					
					if(hz.getCurrentWeather() != null) {
						this.iRes.out.writeUTF(hz.getCurrentWeather().getId());
						this.iRes.out.writeUTF(hz.getCurrentWeather().getClientSideImplClass());
						this.iRes.out.writeJSONObject(hz.getCurrentWeather().getClientSideImplArgs());
					}
					
					Response res = this.initializeResponse();
					res.out.write(this.iRes.bytes());
					
					// Only players in the caster's instance are told; each is placed by its
					// location in game mode 0 and by its editing location in mode 1, and is
					// skipped in any other mode.
					for(PlayerCharacter pc : State.instance().listActiveCharactersInInstance(instance.getInstanceId())) {
						if(pc.getAccount().getGameMode() == 0) {
							biome = instance.getTerrain().getBiome(instance.getTerrain().getBiomeAt(pc.getLocation().getX(), pc.getLocation().getY()));
						} else if(pc.getAccount().getGameMode() == 1) {
							biome = instance.getTerrain().getBiome(instance.getTerrain().getBiomeAt(pc.getAccount().getEditingLocation().getX(), pc.getAccount().getEditingLocation().getY()));
						} else {
							biome = null;
						}
						
						if(biome != null) {
							if(biome.getHardinessZone() == hz.getId()) {
								pc.getAccount().getConnection().sendMessage(res.bytes(),0,res.bytes().length);
							}
						}
					}
				} catch(Exception e) {
				}
			}
		}
		
		// Report the current weather of the player's hardiness zone to that player
		if(mode == 0) {
			// Mode 0 answers one player only; a player not standing on a biome gets just the false
			// flag.
			PlayerCharacter pc = commandProperties.getPlayerCharacter("character");
			Instance instance = State.instance().getWorld().getInstance(pc.getInstanceId());
			Biome biome = null;
			
			if(pc.getAccount().getGameMode() == 0) {
				biome = instance.getTerrain().getBiome(instance.getTerrain().getBiomeAt(pc.getLocation().getX(), pc.getLocation().getY()));
			} else if(pc.getAccount().getGameMode() == 1) {
				biome = instance.getTerrain().getBiome(instance.getTerrain().getBiomeAt(pc.getAccount().getEditingLocation().getX(), pc.getAccount().getEditingLocation().getY()));
			} else {
				biome = null;
			}
			
			if(biome != null) {
				HardinessZone hz = State.instance().getWorld().getSubsystems().getEnvironment().getHardinessZone(biome.getHardinessZone());
				this.iRes.out.writeBoolean(hz.getCurrentWeather() != null);
				
				if(hz.getCurrentWeather() != null) {
					this.iRes.out.writeUTF(hz.getCurrentWeather().getId());
					this.iRes.out.writeUTF(hz.getCurrentWeather().getClientSideImplClass());
					this.iRes.out.writeJSONObject(hz.getCurrentWeather().getClientSideImplArgs());
				}
			} else {
				this.iRes.out.writeBoolean(false);
			}
			
			Response res = this.initializeResponse();
			res.out.write(this.iRes.bytes());
	
			pc.getAccount().getConnection().sendMessage(res.bytes(),0,res.bytes().length);
		} else if(mode == 1 || mode == 2) {
			// Modes 1 and 2 go to applyWeather; a mode 3 call has already sent its message above
			// and reaches neither branch.
			applyWeather(commandProperties,mode);
		}
	}
	
	// Broadcasts a weather change to every active player standing in the given hardiness zone
	private void applyWeather(CommandProperties commandProperties, int mode) {
		List<Instance> l = State.instance().getWorld().listActiveInstances();
		HardinessZone hz = State.instance().getWorld().getSubsystems().getEnvironment().getHardinessZone(commandProperties.getInt("hardinessZone"));
		
		// Unlike mode 3, the zone comes from the "hardinessZone" property and every active
		// instance is scanned, so players of any instance standing in that zone receive the
		// change.
		this.iRes.out.writeUTF(commandProperties.getString("weatherId"));
		
		// Only mode 1 adds the client class and arguments; mode 2 sends the weather id alone.
		if(mode == 1) {
			this.iRes.out.writeUTF(commandProperties.getString("implClass"));
			this.iRes.out.writeJSONObject(commandProperties.getJSONObject("implArgs"));
		}
		
		Response res = this.initializeResponse();
		res.out.write(this.iRes.bytes());
		
		for(Instance instance : l) {
			List<PlayerCharacter> list = State.instance().listActiveCharactersInInstance(instance.getInstanceId());
			
			for(PlayerCharacter pc : list) {
				Biome biome = null;
				
				if(pc.getAccount().getGameMode() == 0) {
					biome = instance.getTerrain().getBiome(instance.getTerrain().getBiomeAt(pc.getLocation().getX(), pc.getLocation().getY()));
				} else if(pc.getAccount().getGameMode() == 1) {
					biome = instance.getTerrain().getBiome(instance.getTerrain().getBiomeAt(pc.getAccount().getEditingLocation().getX(), pc.getAccount().getEditingLocation().getY()));
				} else {
					biome = null;
				}
				
				if(biome != null) {
					if(biome.getHardinessZone() == hz.getId()) {
						pc.getAccount().getConnection().sendMessage(res.bytes(),0,res.bytes().length);
					}
				}
			}
		}
	}
}
