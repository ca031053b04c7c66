/*
 * Keeps one character's combat and resource state: current health and stamina, experience,
 * advancements, timed modifiers, recharging items, one charged action, achievements and faction
 * standings. Item and advancement effects are summed into the shared statModifiers map as Double
 * or Long values keyed by effect name, and maximums, regen, movement speed, damage, mitigation,
 * loot and healing are all computed from that map when asked. setCharacter must be called before
 * init, which reads base values from the character and installs the resource-change delegate that
 * modifyHealth and modifyStamina report to; update(dt) then advances the regen, recharge, charge
 * and modifier timers. Changes are announced by queuing named commands on the game, and the state
 * round-trips through JSON and is also written out as a byte stream.
 */
package net.elvolin.world.defaults.character;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.elvolin.command.CommandProperties;
import net.elvolin.command.ex.CommandNotSupportedException;
import net.elvolin.command.ex.IsNotServerInvokedCommand;
import net.elvolin.io.EnhancedDataOutputStream;
import net.elvolin.math.Point;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.state.State;
import net.elvolin.state.character.Character;
import net.elvolin.state.character.CharacterItemUse;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.character.modifier.BaseModifier;
import net.elvolin.state.character.stats.ICharacterResourceChangeDelegate;
import net.elvolin.state.character.stats.ICharacterStats;
import net.elvolin.state.item.Item;
import net.elvolin.state.item.ItemInstance;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.state.item.RechargingInstance;
import net.elvolin.state.item.action.BaseChargedAction;
import net.elvolin.state.metric.IMetricListener;
import net.elvolin.state.metric.spell.ModifierWithActor;
import net.elvolin.util.FastMath;
import net.elvolin.world.politics.Faction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also a metric listener: initMetrics subscribes it to the drink and food consumption metrics,
 * which arrive in metricUpdated.
 */
public class DefaultCharacterStats implements ICharacterStats, IMetricListener  {
	/**
	 * Fallback for the world config key read in the constructor; update compares it with summed
	 * dt, so it is in the same units as the dt passed to update.
	 */
	public static final long    DEFAULT_REGEN_INTERVAL            = 6000l;
	public static       long    DEFAULT_ADV_COST_CEILING          = 20l;
	/**
	 * -1 means the world config has not been read yet; the first constructor that runs outside
	 * no-state mode loads both values, and every instance then shares them. While REGEN_INTERVAL
	 * stays -1, update never regenerates because it requires a positive interval.
	 */
	public static       long    REGEN_INTERVAL                    = -1;
	public static       long    ADV_COST_CEILING                  = -1;
	
	/**
	 * Modes for updateStatModifier: ADD sums a value into the map, SUBTRACT takes it out again.
	 */
	public static final int     STAT_MODIFIER_MODE_ADD            =  0;
	public static final int     STAT_MODIFIER_MODE_SUBTRACT       =  1;
	
	/**
	 * The _SPEC and CRAFT_ prefixes get a suffix appended (item id, item type, spell school or
	 * occupation) to build a per-target key in statModifiers.
	 */
	public static final String  STAT_KEY_CRAFT_SPEC               = "CRAFT_";
	public static final String  STAT_KEY_MOVEMENT_SPEED_INCREASE  = "movementSpeedIncrease";
	public static final String  STAT_KEY_HEALTH_INCREASE          = "healthIncrease";
	public static final String  STAT_KEY_STAMINA_INCREASE         = "staminaIncrease";
	public static final String  STAT_KEY_HEALTH_REGEN_INCREASE    = "healthRegenIncrease";
	public static final String  STAT_KEY_STAMINA_REGEN_INCREASE   = "staminaRegenIncrease";
	public static final String  STAT_KEY_HEALED_BONUS             = "healedBonus";
	public static final String  STAT_KEY_HEALING_BONUS            = "healingBonus";
	public static final String  STAT_KEY_FOOD_BONUS               = "foodBonus";
	public static final String  STAT_KEY_FEED_BONUS               = "feedBonus";
	public static final String  STAT_KEY_HARVEST_BONUS            = "harvestBonus";
	public static final String  STAT_KEY_DAMAGE_BONUS             = "damageBonus";
	public static final String  STAT_KEY_DEFENSE_BONUS            = "defenseBonus";
	public static final String  STAT_KEY_HARVEST_BONUS_SPEC       = "harvestBonus_";
	public static final String  STAT_KEY_DAMAGE_BONUS_SPEC        = "damageBonus_";
	public static final String  STAT_KEY_DEFENSE_BONUS_SPEC       = "defenseBonus_";
	public static final String  STAT_KEY_SPELL_SCHOOL_BONUS_SPEC  = "spellSchoolBonus_";
	
	private        Logger                            logger;
	private        ICharacterResourceChangeDelegate  resourceChangeDelegate;
	
	private        Character                         character;
	
	/**
	 * Raw queues: advancements holds String ids, modifiers holds BaseModifier and rechargingItems
	 * holds RechargingInstance, so every loop over them casts.
	 */
	private        ConcurrentLinkedQueue             advancements;
	private        ConcurrentLinkedQueue             modifiers;
	private        ConcurrentLinkedQueue             rechargingItems;
	
	/**
	 * Package-visible so other instances' maps can be read directly, as getSpellSchoolBonus and
	 * the attacker-side getDamage do. Each value is a Double or a Long depending on the JSON
	 * number that first created the key, and readers cast to the type they expect for that key.
	 */
	Map             statModifiers;
	
	/**
	 * Nine damage multipliers for the defender, indexed by the position
	 * getOrientationModifierMatrixPosition returns for a 3x3 grid direction.
	 */
	private        double[]            vMatrix;
	
	/**
	 * -1 marks a value that has not been set; init replaces -1 with the maximum.
	 */
	private        int                 currentHealth;
	private        int                 currentStamina;
	
	private        long                currentExperience;
	private        long                lifetimeExperience;
	
	/**
	 * Sum of dt since the last regen tick.
	 */
	private        int                 regenTimer;
	
	private        int                 baseStamina;
	private        int                 baseHealth;
	private        int                 baseHealthRegenRate;
	private        int                 baseStaminaRegenRate;
	
	/**
	 * At most one charged action runs at a time; chargeProgress[0] is elapsed time and
	 * chargeProgress[1] the charge needed to complete it.
	 */
	private        BaseChargedAction   chargedAction;
	private        long[]              chargeProgress;
	
	/**
	 * achievements maps achievement id to the Long time it was awarded in milliseconds;
	 * factionStandings maps a Long faction id to an Integer standing.
	 */
	private        Map                 achievements;
	private        Map                 factionStandings;
	
	/**
	 * The static config values are loaded here only once, because later constructors see them no
	 * longer at -1.
	 */
	public DefaultCharacterStats() {
		if(!WorldGenerator.isNoState()) {
			if(DefaultCharacterStats.REGEN_INTERVAL==-1) {
				DefaultCharacterStats.REGEN_INTERVAL = 
						State.instance().getWorld().getWorldConfigProperty("default.character.stats.regen.interval",DefaultCharacterStats.DEFAULT_REGEN_INTERVAL);
			}
			
			if(DefaultCharacterStats.ADV_COST_CEILING==-1) {
				DefaultCharacterStats.ADV_COST_CEILING =
						State.instance().getWorld().getWorldConfigProperty("default.character.stats.advancement.cost.ceiling",DefaultCharacterStats.DEFAULT_ADV_COST_CEILING);
			}
		}
		
		logger = LoggerFactory.getLogger(DefaultCharacterStats.class);
		
		advancements              = new ConcurrentLinkedQueue();
		statModifiers             = new ConcurrentHashMap();
		rechargingItems           = new ConcurrentLinkedQueue();
		modifiers                 = new ConcurrentLinkedQueue();
		
		// Defaults for the vulnerability grid: positions 3 and 5 scale damage by 1.5 and 6 to 8 by
		// 2; fromJSONObject overwrites all nine.
		vMatrix                   = new double[]{1,1,1,1.5,1,1.5,2,2,2};
		
		// Left at -1 so that init fills both to their maximum, unless fromJSONObject has already
		// loaded real values.
		currentHealth             = -1;
		currentStamina            = -1;
		currentExperience         = 0;
		lifetimeExperience        = 0;
		baseHealth                = 100;
		baseStamina               = 100;
		regenTimer                = 0;
		baseHealthRegenRate       = 0;
		baseStaminaRegenRate      = 0;
		chargedAction             = null;
		chargeProgress            = new long[]{0,0};
		achievements              = new ConcurrentHashMap();
		factionStandings          = new ConcurrentHashMap();
	}
	
	/**
	 * Call after setCharacter, and after fromJSONObject when loading, since it reads base stats
	 * from the character and clamps the loaded current values. It applies the effects of items in
	 * inventory block 0, fills or caps health and stamina, and tells the delegate about any health
	 * or stamina increase.
	 */
	public void init() {
		baseHealthRegenRate = character.getBaseHealthRegenRate();
		baseStaminaRegenRate = character.getBaseStaminaRegenRate();
		
		baseHealth = character.getBaseHealth();
		baseStamina = character.getBaseStamina();
		
		// The character itself receives resource events; modifyHealth and modifyStamina call this
		// delegate without a null check, so they need init to have run first.
		resourceChangeDelegate = character;
		
		// TreeSet keeps each effect key once, however many items carry it.
		Set<String> effect = new TreeSet<String>();
		
		// Block 0 is the same block that collectStatKeys scans and damageRandomDurableItem picks
		// from.
		for(ItemInstance item : character.getInventoryBlock(0)) {
			try {
				if(item!=null && item.getItemDef().getProps().has("effects")) {
					JSONObject effects = item.getItemDef().getProps().getJSONObject("effects");
					
					for(String key: JSONObject.getNames(effects)) {
						effect.add(key);
						
						updateStatModifier(STAT_MODIFIER_MODE_ADD, key, effects.get(key));
					}
				}
			} catch(Exception e) {}
		}
		
		// Capping happens after the item effects are added because healthIncrease raises the
		// maximum; a loaded value above the new maximum is brought down to it.
		if(this.currentHealth==-1 || this.currentHealth>this.getMaximumHealth()) {
			this.currentHealth = this.getMaximumHealth();
		}
		
		if(this.currentStamina==-1 || this.currentStamina>this.getMaximumStamina()) {
			this.currentStamina = this.getMaximumStamina();
		}
		
		String[] effects = effect.toArray(new String[effect.size()]);
		
		// informResourceChangeDelegate finds keys with Arrays.binarySearch, which needs sorted
		// input.
		Arrays.sort(effects);
		
		if(resourceChangeDelegate!=null) {
			// Passes null as the advancement because these effects come from items, not from an
			// advancement.
			informResourceChangeDelegate(null, effects);
		}
		
		// Only player characters carry achievements, so only they are checked for ones they
		// qualify for but lack.
		if(this.character instanceof PlayerCharacter) {
			State.instance().getWorld().getAchievementDefinitions().checkForMissingAchievements((PlayerCharacter)character);
		}
	}
	
	/**
	 * Only player characters have a metrics manager; other characters get no metric callbacks and
	 * no achievement registration.
	 */
	public void initMetrics() {
		if(this.character instanceof PlayerCharacter) {
			((PlayerCharacter)this.character).getMetricsManager().addListener("CORE.METRIC.ACTION.DRINK.CONSUMED", this);
			((PlayerCharacter)this.character).getMetricsManager().addListener("CORE.METRIC.ACTION.FOOD.CONSUMED", this);
			
			State.instance().getWorld().getAchievementDefinitions().registerAchievements((PlayerCharacter)this.character,this);
		}
	}
	
	/**
	 * Every tenth drink or meal adds a debuff: a running total of 20 applies it, 21 does not. All
	 * metrics, not just these two, are then passed on to the achievement check. Any exception is
	 * swallowed, so a malformed metric value skips both the debuff and the achievement check.
	 */
	@Override
	public void metricUpdated(String metricId,Object value,Object applier) {
		try {
			if("CORE.METRIC.ACTION.DRINK.CONSUMED".equals(metricId)) {
				JSONObject drinkStats = (JSONObject)value;
				
				if(drinkStats.getInt("total")%10==0) {
					applyModifier("DEBUFF.INTOXICATED", null);
				}
			} else if("CORE.METRIC.ACTION.FOOD.CONSUMED".equals(metricId)) {
				JSONObject foodStats = (JSONObject)value;
				
				if(foodStats.getInt("total")%10==0) {
					applyModifier("DEBUFF.SATED", null);
				}
			}
			
			State.instance().getWorld().getAchievementDefinitions().checkAchievements(metricId,value,applier,(PlayerCharacter)this.character);
		} catch (Exception e) {}
	}
	
	public void update(long dt) {
		// The += runs only when the character is alive and the interval is positive, thanks to
		// short-circuit evaluation, so time spent dead does not build toward a tick. The timer
		// resets to 0 rather than subtracting the interval: with interval 6000, 5900 plus dt 200
		// gives 6100, a tick fires and the extra 100 is lost.
		if(!character.isDead() && REGEN_INTERVAL>0 && ((regenTimer+= dt)>=REGEN_INTERVAL)) {
			regenTimer = 0;
			
			if(getHealthRegenRate()>0 && currentHealth<getMaximumHealth()) {
				
				// Mode 4 for a health regen tick and 7 for a stamina regen tick are the codes the
				// delegate receives.
				modifyHealth(getHealthRegenRate(),4,null);
			}
			
			if(getStaminaRegenRate()>0 && currentStamina<getMaximumStamina()) {
				modifyStamina(getStaminaRegenRate(),7,null);
			}
		}
		
		// Finished recharges are collected first and removed after the loop, so the queue is not
		// changed while it is being walked.
		List<RechargingInstance> recharged = new ArrayList<RechargingInstance>();
		
		for(Object c : rechargingItems) {
			RechargingInstance ri = (RechargingInstance)c;
			
			ri.updateAccumulatedDelta(dt);
			
			if(ri.isRecharged()) {
				recharged.add(ri);
			}
		}
		
		rechargingItems.removeAll(recharged);
		
		if(chargedAction!=null) {
			chargeProgress[0]+= dt;
			
			// The charge completes only once elapsed time strictly exceeds the required charge:
			// with a charge of 1000, a total of 1000 is not enough and the next update fires it.
			if(chargeProgress[0]>chargeProgress[1]) {
				BaseChargedAction ca = chargedAction;
				
				// The field is cleared before the callback, so the callback can start a new charge
				// without having it wiped afterwards.
				chargedAction = null;
				
				ca.actionFullyCharged();
			}
		}
		
		// expireModifier does not take a modifier off the queue; it is removed here once expired()
		// reports true after its update.
		List<BaseModifier> expired = new ArrayList<BaseModifier>();
		
		for(Object c : modifiers) {
			BaseModifier modifier = (BaseModifier)c;
			
			modifier.update(dt);
			
			if(modifier.expired()) {
				expired.add(modifier);
			}
		}
		
		modifiers.removeAll(expired);
	}
	
	/**
	 * Reads the applier's own spellSchoolBonus_ entry for the school, so the applier's stats must
	 * be DefaultCharacterStats and the value a Double; a missing key gives 0.
	 */
	private static double getSpellSchoolBonus(Character applier,String school) {
		double bonus = 0;
		
		if(((DefaultCharacterStats)applier.getCharacterStats()).statModifiers.containsKey(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+school)) {
			bonus+= (Double)((DefaultCharacterStats)applier.getCharacterStats()).statModifiers.get(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+school);
		}
		
		return bonus;
	}
	
	/**
	 * A modifier already present is reapplied in place with the applier's school bonus instead of
	 * being added a second time; otherwise a new one is built from the world's modifier
	 * definitions. The delegate event, metrics and command follow only when the modifier actually
	 * took effect, and the return value says whether it did.
	 */
	public boolean applyModifier(String modifier,Character applier) {
		BaseModifier mod = null;
		boolean applied = false;
		
		// hasModifier scans first, and this loop then finds the matching instance; the break stops
		// at the first one with that id.
		if(hasModifier(modifier)) {
			for(Object c : modifiers) {
				if(((BaseModifier)c).getId().equals(modifier)) {
					mod = (BaseModifier)c;
					
					if(applier!=null) {
						applied = mod.reapply(getSpellSchoolBonus(applier,mod.getSchool()), applier);
					} else {
						applied = mod.reapply(0,null);
					}
					
					break;
				}
			}
		}
		
		// mod stays null only when newModifier itself threw; a failure while setting its value
		// still leaves a built modifier, which is then added.
		if(mod==null) {
			try {
				mod = State.instance().getWorld().getModifierDefinitions().newModifier(this,modifier);
				
				if(applier!=null) {
					mod.setValueModifierWithApplier(getSpellSchoolBonus(applier,mod.getSchool()), applier);
				} else {
					mod.setValueModifierWithApplier(0,null);
				}
			} catch(JSONException je) {
				logger.error("Error applying modifier {}.",modifier,je);
			}
			
			if(mod!=null) {
				applied = modifiers.add(mod);
			}
		}
		
		// The target's metrics record the gain, with the applier attached when there is one, and
		// an applying player separately records that it applied the modifier.
		if(mod!=null && applied) {
			resourceChangeDelegate.handleModifierApplyEvent(modifier, applier);
			
			if(this.getCharacter() instanceof PlayerCharacter) {
				((PlayerCharacter)this.getCharacter()).getMetricsManager().handleMetricUpdate("CORE.METRIC.SPELL.MODIFIER.GAINED", applier!=null?new ModifierWithActor(modifier, applier):modifier);
			}
			
			if(applier!=null && applier instanceof PlayerCharacter) {
				((PlayerCharacter)applier).getMetricsManager().handleMetricUpdate("CORE.METRIC.SPELL.MODIFIER.APPLIED", new ModifierWithActor(modifier, this.getCharacter()));
			}
			
			try {
				CommandProperties props = new CommandProperties();
				
				props.setModifier("modifier", mod);
				props.setBoolean("complete", true);
				
				// The command is optional: a command that is unsupported or not server-invoked is
				// dropped without error, and the method still returns true.
				State.instance().getGame().addIncomingRequest("CORE.COMMAND.SPELL.MODIFIER.APPLY", props);
			} catch(CommandNotSupportedException e) {
			} catch(IsNotServerInvokedCommand e) {}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * A null expirer is a system expiry that ends any modifier, such as one tied to removed
	 * equipment; a named expirer can only end modifiers marked dispellable. Only the first
	 * modifier with the id is expired.
	 */
	public void expireModifier(String modifier,Character expirer) {
		if(hasModifier(modifier)) {
			BaseModifier mod = null;
			
			for(Object c : modifiers) {
				if(((BaseModifier)c).getId().equals(modifier)) {
					mod = (BaseModifier)c;
					break;
				}
			}
			
			if(mod!=null && (expirer==null || mod.isDispellable())) {
				if(this.getCharacter() instanceof PlayerCharacter) {
					((PlayerCharacter)this.getCharacter()).getMetricsManager().handleMetricUpdate("CORE.METRIC.SPELL.MODIFIER.EXPIRED", expirer!=null?new ModifierWithActor(modifier, expirer):modifier);
				}
				
				if(expirer!=null && expirer instanceof PlayerCharacter) {
					((PlayerCharacter)expirer).getMetricsManager().handleMetricUpdate("CORE.METRIC.SPELL.MODIFIER.DISPELLED", new ModifierWithActor(modifier, this.getCharacter()));
				}
				
				mod.expire();
			}
		}
	}
	
	/**
	 * Linear scan by id; ids are compared with equals.
	 */
	public boolean hasModifier(String modifier) {
		for(Object c : modifiers) {
			if(((BaseModifier)c).getId().equals(modifier)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the live queue, so callers see later changes and can alter it.
	 */
	public final Collection listModifiers() {
		return modifiers;
	}
	
	/**
	 * Gives the award time in milliseconds, or -1 when the achievement has not been awarded.
	 */
	public long getAchievementAwarded(String id) {
		if(achievements.containsKey(id)) {
			return (Long)achievements.get(id);
		}
		
		return -1;
	}
	
	/**
	 * Awarding again overwrites the stored time and queues the command again.
	 */
	public void awardAchievement(String id) {
		achievements.put(id, System.currentTimeMillis());
		
		try {
			CommandProperties props = new CommandProperties();
			
			props.setCharacter("character", character);
			props.setString("achievement", id);
			
			State.instance().getGame().addIncomingRequest("CORE.COMMAND.PLAYER.ACHIEVEMENT", props);
		} catch(CommandNotSupportedException e) {
		} catch(IsNotServerInvokedCommand iec) {}
	}
	
	/**
	 * The live key set of the achievement map, not a copy.
	 */
	public final Iterable listAwardedAchievements() {
		return achievements.keySet();
	}
	
	/**
	 * Both totals grow together; only deductExperience lowers the current total, so lifetime
	 * experience never goes down here.
	 */
	public void awardExperience(long amount) {
		this.currentExperience+= amount;
		this.lifetimeExperience+= amount;
		
		try {
			CommandProperties props = new CommandProperties();
			
			props.setCharacter("character", character);
			props.setInt("mode", 0);
			
			State.instance().getGame().addIncomingRequest("CORE.COMMAND.PLAYER.EXPERIENCE", props);
		} catch(CommandNotSupportedException e) {
		} catch(IsNotServerInvokedCommand e) {}
	}
	
	public boolean deductExperience(long amount) {
		// Refuses rather than going negative: with 50 current, deducting 80 returns false and
		// changes nothing.
		if(this.currentExperience<amount) {
			return false;
		}
		
		this.currentExperience-= amount;
		
		try {
			CommandProperties props = new CommandProperties();
			
			props.setCharacter("character", character);
			props.setInt("mode", 0);
			
			State.instance().getGame().addIncomingRequest("CORE.COMMAND.PLAYER.EXPERIENCE", props);
		} catch(CommandNotSupportedException e) {
		} catch(IsNotServerInvokedCommand e) {}
		
		return true;
	}
	
	public long getCurrentExperience() {
		return currentExperience;
	}
	
	public long getLifetimeExperience() {
		return lifetimeExperience;
	}
	
	/**
	 * The cost is 2 to the number of owned advancements, capped at the ceiling, whatever
	 * advancement is asked about: 3 owned gives 8, and 25 owned with ceiling 20 gives 2^20 =
	 * 1048576.
	 */
	public long getAdvancementCost(String advancement) {
		return (long)Math.pow(2, advancements.size()>DefaultCharacterStats.ADV_COST_CEILING?DefaultCharacterStats.ADV_COST_CEILING:advancements.size());
	}
	
	public void setCharacter(Character c) {
		this.character = c;
	}

	public Character getCharacter() {
		return this.character;
	}
	
	/**
	 * Follows the prerequisite chain recursively: each prerequisite must be owned and must itself
	 * be satisfied. An unknown id or any read error makes the result false.
	 */
	public boolean advancementSatisfiesPrerequisites(String advancement) {
		try {
			if(!State.instance().getWorld().getAdvancements().getAdvancement(advancement).has("prerequisite")) return true;
			
			String pre = State.instance().getWorld().getAdvancements().getAdvancement(advancement).getString("prerequisite");
			
			return advancements.contains(pre) && advancementSatisfiesPrerequisites(pre);
		} catch(Exception je) {
			return false;
		}
	}
	
	/**
	 * True when some owned advancement names this one as its prerequisite, which blocks
	 * removeAdvancement; read errors give false.
	 */
	private boolean hasDependentAdvancement(String advancement) {
		try {
			for(Object cf : advancements) {
				String adv = (String)cf;
				
				if(State.instance().getWorld().getAdvancements().getAdvancement(adv).has("prerequisite") && 
				   advancement.equals(State.instance().getWorld().getAdvancements().getAdvancement(adv).getString("prerequisite"))) return true;
			}
			
			return false;
		} catch(Exception e) {}
		
		return false;
	}
	
	/**
	 * Adds an advancement only when it is not yet owned and its prerequisites are met, summing its
	 * effects into statModifiers before recording it. If the effects cannot be read, the
	 * advancement is not recorded, the error is logged and false is returned.
	 */
	public boolean addAdvancement(String advancement) {
		if(!advancements.contains(advancement) && 
				advancementSatisfiesPrerequisites(advancement)) {
			try {
				JSONObject effectsJson = State.instance().getWorld().getAdvancements().getAdvancement(advancement).getJSONObject("effects");
				String[]   effects = JSONObject.getNames(effectsJson);
				
				// Sorted for the binary search in informResourceChangeDelegate.
				Arrays.sort(effects);
				
				for(String key: effects) {
					updateStatModifier(STAT_MODIFIER_MODE_ADD, key, effectsJson.get(key));
				}
				
				advancements.add(advancement);
				
				// The delegate is set only by init, so advancements loaded before init add their
				// effects without sending events.
				if(resourceChangeDelegate!=null) { 
					this.informResourceChangeDelegate(advancement, effects);
					resourceChangeDelegate.handleAdvancementChangeEvent(0, advancement);
				}
				
				return true;
			} catch(Exception e) {
				logger.error("Effect {} is invalid.", advancement);
			}
		}
		
		return false;
	}
	
	/**
	 * Sends at most one event: a health increase wins over a stamina increase when both keys are
	 * present. Codes 3 and 6 mark a maximum change, and -1 fills the amount and excess slots.
	 */
	public void informResourceChangeDelegate(String advancement,String[] effects) {
		if(resourceChangeDelegate==null) return;
		
		if(Arrays.binarySearch(effects,STAT_KEY_HEALTH_INCREASE)>=0) {
			resourceChangeDelegate.handleHealthChangeEvent(0,3,advancement,-1,-1);
		} else if(Arrays.binarySearch(effects,STAT_KEY_STAMINA_INCREASE)>=0) {
			resourceChangeDelegate.handleStaminaChangeEvent(0,6,advancement,-1,-1);
		}
	}
	
	/**
	 * An advancement that another owned advancement depends on cannot be removed, so chains must
	 * be unwound from the top. Its effects are subtracted, which may cap current health or stamina
	 * to a lower maximum.
	 */
	public void removeAdvancement(String advancement) {
		if(advancements.contains(advancement) && !hasDependentAdvancement(advancement)) {			
			try {
				JSONObject effectsJson = State.instance().getWorld().getAdvancements().getAdvancement(advancement).getJSONObject("effects");
				String[]   effects = JSONObject.getNames(effectsJson);
				
				Arrays.sort(effects);
				
				for(String key: effects) {
					updateStatModifier(STAT_MODIFIER_MODE_SUBTRACT, key, effectsJson.get(key));
				}
				
				advancements.remove(advancement);
				
				this.informResourceChangeDelegate(advancement, effects);
				resourceChangeDelegate.handleAdvancementChangeEvent(1, advancement);
			} catch(Exception e) {
				logger.error("Effect {} is invalid.", advancement);
			}
		}
	}
	
	public Iterator listAdvancements() {
		return advancements.iterator();
	}
	
	/**
	 * Routes the restoration through modifyStamina with mode 0 and a small JSON record for
	 * display, so the change is clamped and reported like any other.
	 */
	public void setPostDeathStamina(int amount) {
		try {
			JSONObject obj = new JSONObject();
			
			obj.put("value", "postDeath");
			obj.put("display", "Restoration");
			obj.put("icon", "F236");
			
			modifyStamina(amount,0,obj);
		} catch (Exception e) {}
	}
	
	/**
	 * Same as the stamina version, for health.
	 */
	public void setPostDeathHealth(int amount) {
		try {
			JSONObject obj = new JSONObject();
			
			obj.put("value", "postDeath");
			obj.put("display", "Restoration");
			obj.put("icon","F236");
			
			modifyHealth(amount,0,obj);
		} catch (Exception e) {}
	}
	
	public int getCurrentHealth() {
		return currentHealth;
	}
	
	public int getCurrentStamina() {
		return currentStamina;
	}
	
	/**
	 * A higher increase gives a smaller result: an increase of 0.25 returns 1/1.25 = 0.8, and no
	 * key returns 1.
	 */
	public double getMovementSpeed() {
		if(statModifiers.containsKey(STAT_KEY_MOVEMENT_SPEED_INCREASE)) {
			return 1/(1+(Double)statModifiers.get(STAT_KEY_MOVEMENT_SPEED_INCREASE));
		}
		
		return 1;
	}
	
	/**
	 * The maximum is floor(base * (1 + increase)): base 100 with increase 0.25 gives 125. The key
	 * must hold a Double.
	 */
	public int getMaximumHealth() {
		if(statModifiers.containsKey(STAT_KEY_HEALTH_INCREASE)) {
			return (int)Math.floor(baseHealth + (baseHealth*(Double)statModifiers.get(STAT_KEY_HEALTH_INCREASE)));
		}
		
		return baseHealth;
	}
	
	public int getMaximumStamina() {
		if(statModifiers.containsKey(STAT_KEY_STAMINA_INCREASE)) {
			return (int)Math.floor(baseStamina + (baseStamina*(Double)statModifiers.get(STAT_KEY_STAMINA_INCREASE)));
		}
		
		return baseStamina;
	}
	
	/**
	 * Regen increases are stored as Long and added as flat points: base 2 plus 3 gives 5.
	 */
	public int getHealthRegenRate() {
		if(statModifiers.containsKey(STAT_KEY_HEALTH_REGEN_INCREASE)) {
			return (int)(baseHealthRegenRate+(Long)statModifiers.get(STAT_KEY_HEALTH_REGEN_INCREASE));
		}
		
		return baseHealthRegenRate;
	}
	
	public int getStaminaRegenRate() {
		if(statModifiers.containsKey(STAT_KEY_STAMINA_REGEN_INCREASE)) {
			return (int)(baseStaminaRegenRate+(Long)statModifiers.get(STAT_KEY_STAMINA_REGEN_INCREASE));
		}
		
		return baseStaminaRegenRate;
	}
	
	/**
	 * Adds the rounded harvest bonus to the base: base 10 with 0.25 gives 10 + round(2.5) = 13,
	 * since Math.round rounds halves up.
	 */
	public int getLootAmount(int base) {
		int amount = base;
		
		if(statModifiers.containsKey(STAT_KEY_HARVEST_BONUS)) {
			amount+= (int)Math.round((Double)statModifiers.get(STAT_KEY_HARVEST_BONUS) * amount);
		}
		
		return amount;
	}
	
	/**
	 * With an item-specific bonus, both bonuses are taken from the same base: base 10, item bonus
	 * 0.5 and general 0.2 give 5 + (10 + 2) = 17. Without the item-specific key the base comes
	 * back unchanged, general bonus included.
	 */
	public int getLootAmount(Item item, int base) {
		int amount = base;
		
		if(statModifiers.containsKey(STAT_KEY_HARVEST_BONUS_SPEC+item.getItemId())) {
			amount = (int)Math.round((Double)statModifiers.get(STAT_KEY_HARVEST_BONUS_SPEC+item.getItemId()) * amount) + getLootAmount(amount);
		}
		
		return amount;
	}
	
	/**
	 * Code 2 means info is a CharacterItemUse: for food this character's foodBonus adds to the
	 * user's feedBonus, for spells this character's healedBonus adds to the user's healingBonus
	 * and spell-school bonus. Code 7 means info is a BaseModifier whose value modifier is the
	 * bonus. Any other code returns the base. Example: base 20, foodBonus 0.1, feedBonus 0.2 gives
	 * 20 + round(6) = 26.
	 */
	public int getHealingAmount(int base,int code,Object info) {
		double bonus = 0;
		
		if(code == 2 && "FOOD".equals(((CharacterItemUse)info).getItem().getItemType())) {
			if(statModifiers.containsKey(STAT_KEY_FOOD_BONUS))
				bonus += ((Double)statModifiers.get(STAT_KEY_FOOD_BONUS)).doubleValue();
			
			if(((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.containsKey(STAT_KEY_FEED_BONUS))
				bonus += ((Double)((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.get(STAT_KEY_FEED_BONUS)).doubleValue();
		} else if(code == 2 && "SPELL".equals(((CharacterItemUse)info).getItem().getItemType())) {
			if(statModifiers.containsKey(STAT_KEY_HEALED_BONUS))
				bonus += ((Double)statModifiers.get(STAT_KEY_HEALED_BONUS)).doubleValue();
			
			if(((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.containsKey(STAT_KEY_HEALING_BONUS))
				bonus += ((Double)((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.get(STAT_KEY_HEALING_BONUS)).doubleValue();
			
			if(((CharacterItemUse)info).getItem().getItemSpellSchool()!=null && ((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.containsKey(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+((CharacterItemUse)info).getItem().getItemSpellSchool()))
				bonus += ((Double)((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.get(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+((CharacterItemUse)info).getItem().getItemSpellSchool())).doubleValue();
		}  else if(code == 7) {
			bonus+= ((BaseModifier)info).getValueModifier();
		}
		
		return base + (int)Math.round(bonus*base);
	}
	
	/**
	 * Same bonus rules as getHealingAmount, keyed on code 10 for item use and 11 for a modifier.
	 */
	public int getRestorativeAmount(int base,int code,Object info) {
		double bonus = 0;
		
		if(code == 10 && "FOOD".equals(((CharacterItemUse)info).getItem().getItemType())) {
			if(statModifiers.containsKey(STAT_KEY_FOOD_BONUS))
				bonus += ((Double)statModifiers.get(STAT_KEY_FOOD_BONUS)).doubleValue();
			
			if(((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.containsKey(STAT_KEY_FEED_BONUS))
				bonus += ((Double)((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.get(STAT_KEY_FEED_BONUS)).doubleValue();
		} else if(code == 10 && "SPELL".equals(((CharacterItemUse)info).getItem().getItemType())) {
			if(statModifiers.containsKey(STAT_KEY_HEALED_BONUS))
				bonus += ((Double)statModifiers.get(STAT_KEY_HEALED_BONUS)).doubleValue();
			
			if(((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.containsKey(STAT_KEY_HEALING_BONUS))
				bonus += ((Double)((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.get(STAT_KEY_HEALING_BONUS)).doubleValue();
			
			if(((CharacterItemUse)info).getItem().getItemSpellSchool()!=null && ((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.containsKey(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+((CharacterItemUse)info).getItem().getItemSpellSchool()))
				bonus += ((Double)((DefaultCharacterStats)((CharacterItemUse)info).getCharacter().getCharacterStats()).statModifiers.get(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+((CharacterItemUse)info).getItem().getItemSpellSchool())).doubleValue();
		} else if(code == 11) {
			bonus += ((BaseModifier)info).getValueModifier();
		}
		
		return base + (int)Math.round(bonus*base);
	}
	
	/**
	 * Type 0 checks the item's tool stamina cost and type 1 its weapon cost; any other type, or a
	 * cost of 0, counts as not satisfied. The check uses stamina read before any deduction, so
	 * with 10 stamina and cost 10 the stamina is spent and true is returned.
	 */
	public boolean satisfiesStaminaRequirement(Item item,int type,boolean useStamina) {
		int stamReq = 0;
		int stamCnt = this.getCurrentStamina();
		int changeMode = 0;
		
		switch(type) {
			case 0:
				stamReq = item.getToolStamina();
				changeMode = 4;
				break;
			case 1:
				stamReq = item.getWeaponStamina();
				changeMode = 5;
				break;
		}
		
		if(useStamina) {
			if(stamReq!=0 && stamReq<=stamCnt) {
				// Spell items report mode 2 instead of the tool or weapon mode.
				if(item.isSpell()) {
					changeMode = 2;
				}
				
				modifyStamina(-stamReq,changeMode,item);
			} else if(this.character instanceof PlayerCharacter) {
				((PlayerCharacter)this.character).sendStaminaLackingForActionMessage();
			}
		}
		
		if(stamReq!=0 && stamReq<=stamCnt) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Clamps stamina to between 0 and the maximum and reports the part cut off as excess: 5
	 * stamina with -8 gives 0 and excess -3, while going over the maximum gives a positive excess.
	 * Type 1 marks a gain and 2 a loss; an amount of 0 returns without an event.
	 */
	public void modifyStamina(int amount,int mode,Object info) {
		int excess = 0;
		
		if(amount == 0) return;
		
		currentStamina+= amount;
		
		if(currentStamina<=0) {
			excess = currentStamina;
			currentStamina = 0;
			
			resourceChangeDelegate.handleStaminaChangeEvent(amount>0?1:2,mode,info,amount,excess);
		} else if(currentStamina>getMaximumStamina()) {
			excess = currentStamina-getMaximumStamina();
			currentStamina = getMaximumStamina();
			
			resourceChangeDelegate.handleStaminaChangeEvent(amount>0?1:2,mode,info,amount,excess);
		} else {
			resourceChangeDelegate.handleStaminaChangeEvent(amount>0?1:2,mode,info,amount,0);
		}
	}
	
	/**
	 * Clamps health the same way, but any change that leaves health at 0 or below reports type 1
	 * whatever the sign; otherwise 2 is a gain and 3 a loss. Example: 10 health taking -10 ends at
	 * 0 with excess 0 and type 1.
	 */
	public void modifyHealth(int amount,int mode,Object info) {
		int excess = 0;
		
		if(amount == 0) return;
		
		currentHealth+= amount;
		
		if(currentHealth<=0) {
			excess = currentHealth;
			currentHealth = 0;
			
			resourceChangeDelegate.handleHealthChangeEvent(1,mode,info,amount,excess);
		} else if(currentHealth>getMaximumHealth()) {
			excess = currentHealth-getMaximumHealth();
			currentHealth = getMaximumHealth();
			
			resourceChangeDelegate.handleHealthChangeEvent(amount>0?2:3,mode,info,amount,excess);
		} else {
			resourceChangeDelegate.handleHealthChangeEvent(amount>0?2:3,mode,info,amount,0);
		}
	}
	
	/**
	 * The old item's effects are subtracted and its modifiers ended before the new item's are
	 * added. Between the two steps the lower maximum may already cap health or stamina, so
	 * swapping one health item for another can lose health that the new item would have allowed.
	 */
	public void equipmentChanged(int index,ItemInstance from, ItemInstance to) {
		if(from!=null) {		
			try {
				if(from.getItemDef().getProps().has("effects")) {				
					for(String key: JSONObject.getNames(from.getItemDef().getProps().getJSONObject("effects"))) {
						updateStatModifier(STAT_MODIFIER_MODE_SUBTRACT, key, from.getItemDef().getProps().getJSONObject("effects").get(key));
					}
				}
			} catch(JSONException je) {}
			
			try {
				if(from.getItemDef().getProps().has("modifiers")) {
					JSONArray modifiers = from.getItemDef().getProps().getJSONArray("modifiers");
					
					for(int i = 0; i<modifiers.length(); i++) {
						// A null expirer ends equipment modifiers even when they are not
						// dispellable.
						expireModifier(modifiers.getString(i),null);
					}
				}
			} catch(JSONException je) {}
		}
		
		if(to!=null) {
			try {
				if(to.getItemDef().getProps().has("effects")) {				
					for(String key: JSONObject.getNames(to.getItemDef().getProps().getJSONObject("effects"))) {
						updateStatModifier(STAT_MODIFIER_MODE_ADD, key, to.getItemDef().getProps().getJSONObject("effects").get(key));
					}
				}
			} catch(JSONException je) {}
			
			try {
				if(to.getItemDef().getProps().has("modifiers")) {
					JSONArray modifiers = to.getItemDef().getProps().getJSONArray("modifiers");
					
					for(int i = 0; i<modifiers.length(); i++) {
						applyModifier(modifiers.getString(i),null);
					}
				}
			} catch(JSONException je) {}
		}
	}
	
	/**
	 * Picks uniformly, using the world's random source, among the durable items in slots 0 to 11
	 * of block 0, and queues a durability change of -1 for that slot; any failure is ignored.
	 */
	private static void damageRandomDurableItem(Character target) {
		List<Integer> validIndices = new ArrayList<Integer>();
		
		for(int i = 0; i<12; i++) {
			if(target.getInventoryItem(i,0)!=null && target.getInventoryItem(i,0).isDurable()) {
				validIndices.add(i);
			}
		}
		
		if(validIndices.size()>0) {
			try {
				CommandProperties props = new CommandProperties();
				
				props.setCharacter("character", target);
				props.setInt("modify", -1);
				props.setInt("slotIndex", validIndices.get(State.instance().getWorld().getRandom().nextInt(validIndices.size())));
				props.setInt("slotType", 0);
			
				State.instance().getGame().addIncomingRequest("CORE.COMMAND.ITEM.DURABILITY.UPDATE", props);
			} catch(Exception e) {}
		}
	}
	
	/**
	 * This instance is the defender and other the attacker. The raw damage after mitigation is
	 * scaled by the attacker's weapon grid and this character's vulnerability grid and negated.
	 * Example: 20 damage with 0.25 defense gives 15, times 1.5 and 1 gives Math.round(-22.5) =
	 * -22, so this character loses 22 health, its charge is interrupted, one of its durable items
	 * wears, and true is returned. If mitigation goes below zero the result is positive and the
	 * attacker takes the damage instead.
	 */
	@Override
	public boolean attacked(Character other,Item weapon) {
		int mitDmg = (int)Math.round(getDamage(other,weapon)*getMitigationPercent(other,weapon));
		
		getWeaponMatrixValue(other,character,weapon);
		
		double wMatrix = getWeaponMatrixValue(other,character,weapon);
		double qMatrix = getOrientationQualityMatrixValue(character,other,weapon);
		
		int damage = (int)Math.round(-mitDmg*qMatrix*wMatrix);
		
		if(damage>0) {
			((DefaultCharacterStats)other.getCharacterStats()).modifyHealth(-damage,2,new CharacterItemUse(other,weapon));
			
			damageRandomDurableItem(other);
		} else if(damage<0) {
			this.itemChargeInterrupted();
			
			modifyHealth(damage,2,new CharacterItemUse(other,weapon));
			
			damageRandomDurableItem(character);
		}
		
		if(damage<0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * attacker is the attacking character when called from attacked(). The
	 * $attacker… placeholders and all damage bonuses are read from attacker, the $defender…
	 * placeholders from this. An unknown placeholder gives exact 0, and any exception gives 0
	 * damage.
	 */
	public int getDamage(Character attacker,Item weapon) {
		// A string damage definition picks one of the health placeholders; an object definition is
		// used as given.
		try {
			JSONObject def = null;
			
			if(weapon.getWeaponDef().get("damage") instanceof String) {
				def = new JSONObject();
				
				if("$attackerCurrentHealth".equals(weapon.getWeaponDef().getString("damage"))) {
					def.put("exact", attacker.getCharacterStats().getCurrentHealth());
				} else if("$attackerMaximumHealth".equals(weapon.getWeaponDef().getString("damage"))) {
					def.put("exact", attacker.getCharacterStats().getMaximumHealth());
				} else if("$attackerBaseHealth".equals(weapon.getWeaponDef().getString("damage"))) {
					def.put("exact", attacker.getBaseHealth());
				} else if("$defenderCurrentHealth".equals(weapon.getWeaponDef().getString("damage"))) {
					def.put("exact", this.getCurrentHealth());
				} else if("$defenderMaximumHealth".equals(weapon.getWeaponDef().getString("damage"))) {
					def.put("exact", this.getMaximumHealth());
				} else if("$defenderBaseHealth".equals(weapon.getWeaponDef().getString("damage"))) {
					def.put("exact", this.getCharacter().getBaseHealth());
				} else {
					def.put("exact", 0);
				}
			} else {
				def = weapon.getWeaponDef().getJSONObject("damage");
			}
			
			// The roll comes from the definition, then all bonuses are summed and applied with
			// Math.ceil: 10 with a 0.25 bonus gives 10 + ceil(2.5) = 13.
			int damage = FastMath.valueFromRandomDefinition(def);
			double bonus = 0.0;
			
			if(((DefaultCharacterStats)attacker.getCharacterStats()).statModifiers.containsKey(STAT_KEY_DAMAGE_BONUS)) {
				bonus += (Double)((DefaultCharacterStats)attacker.getCharacterStats()).statModifiers.get(STAT_KEY_DAMAGE_BONUS);
			}
			
			if(((DefaultCharacterStats)attacker.getCharacterStats()).statModifiers.containsKey(STAT_KEY_DAMAGE_BONUS_SPEC+weapon.getItemType())) {
				bonus += (Double)((DefaultCharacterStats)attacker.getCharacterStats()).statModifiers.get(STAT_KEY_DAMAGE_BONUS_SPEC+weapon.getItemType());
			}
			
			if(weapon.getItemSpellSchool()!=null && ((DefaultCharacterStats)attacker.getCharacterStats()).statModifiers.containsKey(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+weapon.getItemSpellSchool())) {
				bonus += (Double)((DefaultCharacterStats)attacker.getCharacterStats()).statModifiers.get(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+weapon.getItemSpellSchool());
			}
			
			return damage + (int)Math.ceil(damage*bonus);
		} catch(Exception e) {}
		
		return 0;
	}
	
	/**
	 * Bonuses are read from the character passed in, with damageType used as a spell school key:
	 * base 8 with a 0.5 bonus gives 8 + 4 = 12. Any exception gives 0.
	 */
	public int getDamage(Character target,String damageType,int baseDamage) {
		try {
			double bonus = 0.0;
			
			if(((DefaultCharacterStats)target.getCharacterStats()).statModifiers.containsKey(STAT_KEY_DAMAGE_BONUS)) {
				bonus += (Double)((DefaultCharacterStats)target.getCharacterStats()).statModifiers.get(STAT_KEY_DAMAGE_BONUS);
			}
			
			if(damageType!=null && ((DefaultCharacterStats)target.getCharacterStats()).statModifiers.containsKey(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+damageType)) {
				bonus += (Double)((DefaultCharacterStats)target.getCharacterStats()).statModifiers.get(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+damageType);
			}
			
			return baseDamage + (int)Math.ceil(baseDamage*bonus);
		} catch(Exception e) {}
		
		return 0;
	}
	
	/**
	 * The tool's rolled damage is scaled by the placeable's susceptibility mod for the tool's item
	 * type and rounded up, then this character's bonuses apply. Roll 7 with mod 1.5 gives
	 * ceil(10.5) = 11, and a 0.2 bonus makes 11 + ceil(2.2) = 14. A type the placeable has no
	 * entry for throws and gives 0.
	 */
	public int getDamage(PlaceableItemInstance pii,Item tool) {
		try {
			int damage = (int)Math.ceil(FastMath.valueFromRandomDefinition(tool.getToolDef().getJSONObject("damage")) * ((JSONObject)pii.getSusceptible().get(tool.getItemType())).getDouble("mod"));
			double bonus = 0.0;
			
			if(statModifiers.containsKey(STAT_KEY_DAMAGE_BONUS)) {
				bonus += (Double)statModifiers.get(STAT_KEY_DAMAGE_BONUS);
			}
			
			if(statModifiers.containsKey(STAT_KEY_DAMAGE_BONUS_SPEC+tool.getItemType())) {
				bonus += (Double)statModifiers.get(STAT_KEY_DAMAGE_BONUS_SPEC+tool.getItemType());
			}
			
			if(tool.getItemSpellSchool()!=null && statModifiers.containsKey(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+tool.getItemSpellSchool())) {
				bonus += (Double)statModifiers.get(STAT_KEY_SPELL_SCHOOL_BONUS_SPEC+tool.getItemSpellSchool());
			}
			
			return damage + (int)Math.ceil(damage*bonus);
		} catch(Exception e) {}
		
		return 0;
	}
	
	/**
	 * Returns the share of damage that gets through: 1 minus defenseBonus minus the bonus for the
	 * weapon's type, so 0.2 and 0.1 give 0.7. The result is not clamped and can drop below 0.
	 */
	public double getMitigationPercent(Character attacker,Item weapon) {
		double percent = 1.0;
		
		if(statModifiers.containsKey(STAT_KEY_DEFENSE_BONUS)) {
			percent = 1.0 - (Double)statModifiers.get(STAT_KEY_DEFENSE_BONUS);
		}
		
		if(statModifiers.containsKey(STAT_KEY_DEFENSE_BONUS_SPEC+weapon.getItemType())) {
			percent -= (Double)statModifiers.get(STAT_KEY_DEFENSE_BONUS_SPEC+weapon.getItemType());
		}
		
		return percent;
	}
	
	/**
	 * Craft levels are stored as Long; an occupation with no key is level 0.
	 */
	public int getCraftingLevel(String occupation) {
		if(statModifiers.containsKey(DefaultCharacterStats.STAT_KEY_CRAFT_SPEC+occupation)) {
			return ((Long)statModifiers.get(DefaultCharacterStats.STAT_KEY_CRAFT_SPEC+occupation)).intValue();
		}
		
		return 0;
	}
	
	@Override
	public long getWeaponCharge(Item item) {
		return item.getWeaponCharge();
	}
	
	@Override
	public long getToolCharge(Item item) {
		return item.getToolCharge();
	}
	
	@Override
	public long getWeaponRecharge(Item item) {
		return item.getWeaponRecharge();
	}
	
	@Override
	public long getToolRecharge(Item item) {
		return item.getToolRecharge();
	}
	
	/**
	 * Tells whether a charged action is running.
	 */
	@Override
	public boolean isItemChargeInProgress() {
		if(chargedAction!=null) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public BaseChargedAction getItemChargeInProgress() {
		return chargedAction;
	}
	
	/**
	 * Queues a mode 1 charge command, clears the action and then calls its interrupt callback.
	 * Returns true only when there was a charge to cancel.
	 */
	@Override
	public boolean itemChargeInterrupted() {
		if(chargedAction!=null) {
			try {
				CommandProperties props = new CommandProperties();
				
				props.setCharacter("character", character);
				props.setString("itemDefId", chargedAction.getItem().getItemId());
				props.setString("actionType", chargedAction.getItemUseType());
				props.setInt("mode", 1);
				
				State.instance().getGame().addIncomingRequest("CORE.COMMAND.CHARGE.ACTION", props);
			} catch (CommandNotSupportedException e) {
			} catch (IsNotServerInvokedCommand e) {}
			
			BaseChargedAction ca = chargedAction;
			
			chargedAction = null;
			
			ca.actionInterrupted();
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Starting a charge for the item already charging does nothing and keeps its progress; a
	 * different item cancels the current charge first. Progress restarts at 0 with the new
	 * action's charge as the target, and a mode 0 command is queued.
	 */
	@Override
	public void itemChargeInitiated(BaseChargedAction newAction) {
		if(chargedAction!=null) {
			if(chargedAction.getItem().getItemId().equals(newAction.getItem().getItemId())) return;
			
			this.itemChargeInterrupted();
		}
		
		chargedAction = newAction;
		
		chargeProgress[0] = 0;
		chargeProgress[1] = chargedAction.getCharge();
		
		try {
			CommandProperties props = new CommandProperties();
			
			props.setCharacter("character", character);
			props.setString("itemDefId", chargedAction.getItem().getItemId());
			props.setString("actionType", chargedAction.getItemUseType());
			props.setInt("mode", 0);
			
			State.instance().getGame().addIncomingRequest("CORE.COMMAND.CHARGE.ACTION", props);
		} catch (CommandNotSupportedException e) {
		} catch (IsNotServerInvokedCommand e) {}
		
		return;
	}
	
	/**
	 * While a charge runs, use is refused; using a different item also cancels that charge. A
	 * weapon with zero charge is used at once and starts its recharge, and the result says whether
	 * the recharge started. A weapon that needs charge returns true with no change here.
	 */
	@Override
	public boolean itemUsedAsWeapon(Item weapon) {
		if(chargedAction!=null) {
			if(!weapon.getItemId().equals(chargedAction.getItem().getItemId())) {
				itemChargeInterrupted();
			}
			
			return false;
		} else if(weapon.getWeaponCharge()==0) {
			return this.invokeRecharge(weapon,getWeaponRecharge(weapon));
		}
		
		return true;
	}
	
	/**
	 * Same rules as itemUsedAsWeapon, with the tool charge and recharge values.
	 */
	@Override
	public boolean itemUsedAsTool(Item tool) {
		if(chargedAction!=null) {
			if(!tool.getItemId().equals(chargedAction.getItem().getItemId())) {
				itemChargeInterrupted();
			}
			
			return false;
		} else if(tool.getToolCharge()==0) {
			return this.invokeRecharge(tool,getToolRecharge(tool));
		}
		
		return true;
	}
	
	/**
	 * A recharge of 0 or less, or one equal to a recharge already queued by
	 * RechargingInstance.equals, is not added and gives false.
	 */
	@Override
	public boolean invokeRecharge(Item item,long recharge) {		
		RechargingInstance ri = new RechargingInstance(item,recharge);
		
		if(recharge>0 && !rechargingItems.contains(ri)) {
			rechargingItems.add(ri);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Matching is left to RechargingInstance.matches, not equality.
	 */
	@Override
	public boolean isRecharging(Item item) {
		for(Object c : rechargingItems) {
			RechargingInstance ri = (RechargingInstance)c;
			
			if(ri.matches(item)) return true;
		}
		
		return false;
	}

	@Override
	public boolean hasEncounteredFaction(long factionId) {
		// Keys are Long, so the long argument is autoboxed to match.
		return factionStandings.containsKey(factionId);
	}

	/**
	 * On first contact with a known faction the standing is seeded with its initial value, then
	 * the change is added and the new total is broadcast and returned: initial 0 with -300 gives
	 * -300, which getFactionLevel places at level 3.
	 */
	@Override
	public int alterFactionStanding(long factionId,int alteration) {
		Faction faction = null;
		
		if(!hasEncounteredFaction(factionId) && (faction = State.instance().getWorld().getPolitics().getFaction(factionId)) != null) {
			factionStandings.put(factionId, faction.getInitialStanding());
		}
		
		factionStandings.put(factionId, (Integer)factionStandings.get(factionId) + alteration);
		
		try {
			CommandProperties props = new CommandProperties();
			
			props.setCharacter("character", character);
			props.setLong("factionId", factionId);
			props.setInt("factionAlteration", alteration);
			props.setInt("factionStanding", (Integer)factionStandings.get(factionId));
			
			State.instance().getGame().addIncomingRequest("CORE.COMMAND.CHARACTER.STAT.ALTER.FACTION.STANDING", props);
		} catch (CommandNotSupportedException e) {
		} catch (IsNotServerInvokedCommand e) {}
		
		return (Integer)factionStandings.get(factionId);
	}

	/**
	 * The first query for a known faction stores its initial standing; an unknown faction gives 0
	 * and stores nothing.
	 */
	@Override
	public int getFactionStanding(long factionId) {
		Faction faction = null;
		
		if(hasEncounteredFaction(factionId)) {
			return (Integer)factionStandings.get(factionId);
		} else if((faction = State.instance().getWorld().getPolitics().getFaction(factionId)) != null) {
			factionStandings.put(factionId, faction.getInitialStanding());
			return faction.getInitialStanding();
		}
		
		return 0;
	}
	
	/**
	 * Maps standing to a level from 0 to 8 with upper bounds included in each band: 251 gives 5,
	 * 250 gives 4, and -8250 or below gives 0.
	 */
	@Override
	public int getFactionLevel(long factionId) {
		int standing = getFactionStanding(factionId);
		
		if(standing>8250) return 8;
		if(standing<=8250 && standing>3250) return 7;
		if(standing<=3250 && standing>1250) return 6;
		if(standing<=1250 && standing>250) return 5;
		if(standing<=250 && standing>-250) return 4;
		if(standing<=-250 && standing>-1250) return 3;
		if(standing<=-1250 && standing>-3250) return 2;
		if(standing<=-3250 && standing>-8250) return 1;
		
		return 0;
	}
	
	/**
	 * Price factor for a level; any level outside 1 to 8 is charged like level 1 at 2.0.
	 */
	@Override
	public double getBuyModifierForFactionLevel(int level) {
		switch(level) {
			case 1:
				return 2.0;
			case 2:
				return 1.75;
			case 3:
				return 1.5;
			case 4:
				return 1.0;
			case 5:
				return 0.95;
			case 6:
				return 0.8;
			case 7:
				return 0.75;
			case 8:
				return 0.5;
		}
		
		return 2.0;
	}
	
	/**
	 * For levels 5 to 8 the value is the lowest standing that getFactionLevel maps back to that
	 * level, e.g. 1251 gives 6; any level outside 1 to 8 gives -16250.
	 */
	@Override
	public int getStartingFactionStandingForFactionLevel(int level) {
		switch(level) {
			case 1:
				return -8250;
			case 2:
				return -3250;
			case 3:
				return -1250;
			case 4:
				return -250;
			case 5:
				return 251;
			case 6:
				return 1251;
			case 7:
				return 3251;
			case 8:
				return 8251;
		}
		
		return -16250;
	}
	
	/**
	 * Missing scalar keys default to 1. Advancements, recharges and modifiers are cleared and
	 * rebuilt, while achievements and faction standings are merged into what is there.
	 * statModifiers is not cleared, so the effects of reloaded advancements add to any already
	 * present. The vmatrix and advancements arrays must be present, or org.json throws.
	 */
	public void fromJSONObject(JSONObject json) {
		if(json.has("currentHealth")) {
			currentHealth = json.getInt("currentHealth");
		} else {
			currentHealth = 1;
		}
		
		if(json.has("currentStamina")) {
			currentStamina = json.getInt("currentStamina");
		} else {
			currentStamina = 1;
		}
		
		if(json.has("currentExperience")) {
			currentExperience = json.getLong("currentExperience");
		} else {
			currentExperience = 1;
		}
		
		if(json.has("lifetimeExperience")) {
			lifetimeExperience = json.getLong("lifetimeExperience");
		} else {
			lifetimeExperience = 1;
		}
		
		advancements.clear();
		rechargingItems.clear();
		modifiers.clear();
		
		for(int i = 0; i<vMatrix.length; i++) {
			vMatrix[i] = json.getJSONArray("vmatrix").getDouble(i);
		}
		
		// Each advancement is re-added through addAdvancement, so its effects are summed again; a
		// prerequisite must come earlier in the array than what depends on it, or the dependent is
		// rejected.
		for(int i = 0; i<json.getJSONArray("advancements").length(); i++) {
			addAdvancement(json.getJSONArray("advancements").getString(i));
		}
		
		if(json.has("itemsRecharging")) {
			for(int i = 0; i<json.getJSONArray("itemsRecharging").length(); i++) {
				rechargingItems.add(new RechargingInstance(json.getJSONArray("itemsRecharging").getJSONObject(i)));
			}
		}
		
		if(json.has("modifiers")) {
			for(int i = 0; i<json.getJSONArray("modifiers").length(); i++) {
				BaseModifier bm = null;
				
				// Modifiers are rebuilt from their saved JSON by the world's definitions; any that
				// come back null are dropped.
				if((bm = State.instance().getWorld().getModifierDefinitions().applyModifier(this,json.getJSONArray("modifiers").getJSONObject(i),true)) != null) {
					modifiers.add(bm);
				}
			}
		}
		
		if(json.has("achievements")) {
			Iterator iter = json.getJSONObject("achievements").keys();
			
			while(iter.hasNext()) {
				String achievement = (String)iter.next();
				
				achievements.put(achievement, json.getJSONObject("achievements").getLong(achievement));
			}
		}
		
		if(json.has("factions")) {
			JSONObject factionsJson = json.getJSONObject("factions");
			JSONArray factionKeys = factionsJson.names();
			
			for(int i = 0; i<factionKeys.length(); i++) {
				// JSON keys are strings, so faction ids are parsed back to Long to match the keys
				// the long-taking methods use.
				factionStandings.put(Long.parseLong(factionKeys.getString(i)), factionsJson.getInt(factionKeys.getString(i)));
			}
		}
		
		return;
	}
	
	/**
	 * Writes the saved fields that fromJSONObject reads; statModifiers and the charged action are
	 * left out because effects are rebuilt from advancements and items on load. The factions
	 * object is written only when at least one standing exists.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		
		json.put("currentHealth", currentHealth);
		json.put("currentStamina", currentStamina);
		json.put("currentExperience", currentExperience);
		json.put("lifetimeExperience", lifetimeExperience);
		json.put("advancements", new JSONArray());
		json.put("vmatrix", new JSONArray());
		json.put("itemsRecharging", new JSONArray());
		json.put("modifiers", new JSONArray());
		json.put("achievements", new JSONObject());
		
		for(int i = 0; i<vMatrix.length; i++) {
			json.getJSONArray("vmatrix").put(vMatrix[i]);
		}
		
		for(Object cs : advancements) {
			json.getJSONArray("advancements").put((String)cs);
		}
		
		for(Object cs : rechargingItems) {
			RechargingInstance ri = (RechargingInstance)cs;
			
			json.getJSONArray("itemsRecharging").put(ri.toJSONObject());
		}
		
		for(Object cs : modifiers) {
			BaseModifier m = (BaseModifier)cs;
			
			json.getJSONArray("modifiers").put(m.toJSONObject());
		}
		
		for(Object cs : achievements.keySet()) {
			String achievement = (String)cs;
			
			json.getJSONObject("achievements").put(achievement, achievements.get(achievement));
		}
		
		if(factionStandings.size()>0) {
			JSONObject factions = new JSONObject();
			
			json.put("factions", factions);
			
			for(Object cs : factionStandings.keySet()) {
				factions.put(String.valueOf(cs),factionStandings.get(cs));
			}
		}
		
		return json;
	}
	
	/**
	 * Writes the wire layout in a fixed order that the reader must follow: config ceiling, base
	 * and current values, derived speed and maximums, experience, stat values, grid, advancements,
	 * recharges, modifiers, achievements, charge state and factions. Counts are written as shorts,
	 * and the ceiling, experience, stat values, award times and faction ids are all written as
	 * doubles. Any failure returns null.
	 */
	public byte[] toBytes() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			EnhancedDataOutputStream edos = new EnhancedDataOutputStream(baos);
			
			edos.writeDouble(DefaultCharacterStats.ADV_COST_CEILING);
			
			edos.writeInt(baseHealthRegenRate);
			edos.writeInt(baseStaminaRegenRate);
			
			edos.writeInt(baseHealth);
			edos.writeInt(baseStamina);
			
			edos.writeInt(currentHealth);
			edos.writeInt(currentStamina);
			
			edos.writeDouble(getMovementSpeed());
			edos.writeInt(getMaximumHealth());
			edos.writeInt(getMaximumStamina());
			
			edos.writeDouble(currentExperience);
			edos.writeDouble(lifetimeExperience);
			
			// The sorted union of map keys and item effect keys, so the output order is stable.
			Set<String> statKeys = collectStatKeys(statModifiers.keySet());
			
			edos.writeShort(statKeys.size());
			
			for(String statKey : statKeys) {
				Object value = statModifiers.get(statKey);
				
				if(value==null) {
					// A key that an item declares but the map does not hold is written as 0.
					value = new Double(0);
				}
				
				edos.writeUTF(statKey);
				
				if(value instanceof Double) {
					edos.writeDouble(((Double)value).doubleValue());
				} else if(value instanceof Long) {
					edos.writeDouble(((Long)value).doubleValue());
				}
			}
			
			for(int i = 0; i<vMatrix.length; i++) {
				edos.writeDouble(vMatrix[i]);
			}
			
			edos.writeShort(advancements.size());
			
			for(Object cs : advancements) {
				edos.writeUTF((String)cs);
			}
			
			edos.writeShort(rechargingItems.size());
			
			for(Object cs : rechargingItems) {
				RechargingInstance ri = (RechargingInstance)cs;
				
				edos.write(ri.toBytes());
			}
			
			edos.writeShort(modifiers.size());
			
			for(Object cs : modifiers) {
				BaseModifier m = (BaseModifier)cs;
				
				edos.write(m.toBytes());
			}
			
			edos.writeShort(achievements.size());
			
			for(Object cs : achievements.keySet()) {
				String achievement = (String)cs;
				
				edos.writeUTF(achievement);
				edos.writeDouble(((Long)achievements.get(achievement)).longValue());
			}
			
			// A flag comes first; progress and item id follow only when a charge is running.
			if(chargedAction!=null) {
				edos.writeBoolean(true);
				
				edos.writeDouble(chargeProgress[0]);
				edos.writeDouble(chargeProgress[1]);
				
				edos.writeUTF(chargedAction.getItem().getItemId());
			} else {
				edos.writeBoolean(false);
			}
			
			edos.writeShort(factionStandings.size());
			
			for(Object cs : factionStandings.keySet()) {
				Long factionId = (Long)cs;
				
				edos.writeDouble(factionId);
				edos.writeInt((Integer)factionStandings.get(factionId));
			}
			
			edos.close();
			
			return baos.toByteArray();
		} catch(Exception e) {}
		
		return null;
	}
	
	/**
	 * Keys are gathered from inventory block 0 as init does; items whose effects fail to read add
	 * nothing further.
	 */
	private Set collectStatKeys(Set statKeys) {
		Set<String> response = new TreeSet<String>();
		
		response.addAll(statKeys);
		
		for(ItemInstance item : character.getInventoryBlock(0)) {
			try {
				if(item!=null && item.getItemDef().getProps().has("effects")) {
					JSONObject effects = item.getItemDef().getProps().getJSONObject("effects");
					
					for(String key: JSONObject.getNames(effects)) {
						response.add(key);
					}
				}
			} catch(Exception e) {}
		}
		
		return response;
	}
	
	/**
	 * Reads the weapon's ematrix entry at the attacker's orientation position toward the defender.
	 * Weapons that ignore matrices give 1.0; no valid position or a missing array gives 0, which
	 * makes the hit in attacked deal nothing.
	 */
	private static double getWeaponMatrixValue(Character attacker, Character defender,Item weapon) {
		if(weapon.ignoreWeaponMatrices()) return 1.0;
		
		int dir = attacker.getOrientationModifierMatrixPosition(getMatrixDirection(attacker.getLocation(),defender.getLocation(),defender.getInstanceId(),weapon.getWeaponRange()));
		
		if(dir != -1) {
			try {
				return weapon.getWeaponDef().getJSONArray("ematrix").getDouble(dir);
			} catch (Exception e) {}
		}
		
		return 0;
	}
	
	// Looks up the defender's vulnerability matrix for the side the attacker strikes from.
	private static double getOrientationQualityMatrixValue(Character defender, Character attacker,Item weapon) {
		if(weapon.ignoreWeaponMatrices()) return 1.0;
		
		// The direction is measured from the defender's location to the attacker's, then turned
		// into an index by the defender's orientation.
		int dir = defender.getOrientationModifierMatrixPosition(getMatrixDirection(defender.getLocation(),attacker.getLocation(),defender.getInstanceId(),weapon.getWeaponRange()));
		
		if(dir != -1) {
			DefaultCharacterStats stats = (DefaultCharacterStats)defender.getCharacterStats();
			
			return (dir<0 && dir>=stats.vMatrix.length)?1.0:stats.vMatrix[dir];
		}
		
		// The attacker is outside the grid, so the hit scales to 0.
		return 0.0;
	}
	
	// Returns the index (0-8) of the player's position in the 3x3 grid around the enemy, or -1.
	private static int getMatrixDirection(Point enemyPoint, Point playerPoint,long instanceId,int range) {
		// Beyond range 1 only the relative direction counts, on coordinates wrapped to the terrain
		// size: enemy at (5,5) and player at (5,9) gives 7. Equal points fall through to -1.
		if(range>1) {
			int ex = FastMath.wrap(enemyPoint.getX(), State.instance().getWorld().getInstance(instanceId).getTerrain().getSize());
			int ey = FastMath.wrap(enemyPoint.getY(), State.instance().getWorld().getInstance(instanceId).getTerrain().getSize());
					
			int px = FastMath.wrap(playerPoint.getX(), State.instance().getWorld().getInstance(instanceId).getTerrain().getSize());
			int py = FastMath.wrap(playerPoint.getY(), State.instance().getWorld().getInstance(instanceId).getTerrain().getSize());
			
			if(px == ex) {
				if(py>ey) {
					return 7;
				} else if(py<ey) {
					return 1;
				}
			} else if(py == ey) {
				if(px>ex) {
					return 5;
				} else if(px<ex) {
					return 3;
				}
			} else if(px>ex) {
				if(py>ey) {
					return 8;
				} else if(py<ey) {
					return 2;
				}
			} else if(px<ex) {
				if(py>ey) {
					return 6;
				} else if(py<ey) {
					return 0;
				}
			}
		} else {
			int index = 0;
			
			// Melee needs the player in one of the eight cells next to the enemy, counted row by
			// row from (x-1,y-1) as 0, with 4 the enemy's own cell; (5,9) against (5,5) gives -1.
			// This numbering matches the ranged branch, where a player directly above gives 1.
			for(int y = enemyPoint.getY()-1; y<=enemyPoint.getY()+1; y++) {
				for(int x = enemyPoint.getX()-1; x<=enemyPoint.getX()+1; x++) {
					if(playerPoint.equals(FastMath.wrap(x, State.instance().getWorld().getInstance(instanceId).getTerrain().getSize()),FastMath.wrap(y, State.instance().getWorld().getInstance(instanceId).getTerrain().getSize()))) {
						return index;
					}
					
					index++;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * ADD sums the value into an existing key or creates it; SUBTRACT reduces an existing key and
	 * removes it on reaching exactly zero. Both queue a stat-change command when a character is
	 * set. Example: a Long CRAFT_ key at 2 plus 3 becomes 5, and subtracting 5 removes it.
	 */
	public void updateStatModifier(int mode,String key,Object value) {
		// JSON integers arrive as Integer. Widening them to Long lets them add to values stored as
		// Long. JSON decimals arrive as BigDecimal and are stored as Double.
		if(value instanceof Integer) {
			value = new Long(((Integer)value).longValue());
		} else if(value instanceof BigDecimal) {
			value = new Double(((BigDecimal)value).doubleValue());
		}
		
		switch(mode) {
			case STAT_MODIFIER_MODE_ADD:
				if(statModifiers.containsKey(key)) {
					if(value instanceof Double) {
						statModifiers.put(key,((Double)value + (Double)statModifiers.get(key)));
					} else if(value instanceof Long) {
						statModifiers.put(key,((Long)value + (Long)statModifiers.get(key)));
					}
					
					if(character!=null) {
						try {
							CommandProperties props = new CommandProperties();
							
							props.setCharacter("character", character);
							props.setString("statModifier", key);
							
							State.instance().getGame().addIncomingRequest("CORE.COMMAND.CHARACTER.STAT.MODIFIER.CHANGE", props);
						} catch (CommandNotSupportedException e) {
						} catch(IsNotServerInvokedCommand iec) {}
					}
				} else {
					// A value that is neither Double nor Long is not stored, but the change
					// command is still queued.
					if(value instanceof Double || value instanceof Long) {
						statModifiers.put(key,value);
					}
					
					if(character!=null) {
						try {
							CommandProperties props = new CommandProperties();
							
							props.setCharacter("character", character);
							props.setString("statModifier", key);
							
							State.instance().getGame().addIncomingRequest("CORE.COMMAND.CHARACTER.STAT.MODIFIER.CHANGE", props);
						} catch (CommandNotSupportedException e) {
						} catch(IsNotServerInvokedCommand iec) {}
					}
				}
				break;
			case STAT_MODIFIER_MODE_SUBTRACT:
				if(statModifiers.containsKey(key)) {
					if(value instanceof Double) {
						statModifiers.put(key,((Double)statModifiers.get(key) - (Double)value));
						
						if((Double)statModifiers.get(key)==0) {
							statModifiers.remove(key);
						}
					} else if(value instanceof Long) {
						statModifiers.put(key,((Long)statModifiers.get(key) - (Long)value));
						
						if((Long)statModifiers.get(key)==0l) {
							statModifiers.remove(key);
						}
					}
					
					// The positive amount pushes health above the new maximum, so modifyHealth's
					// over-maximum branch caps it there and reports the cut as excess with mode 5;
					// stamina does the same with mode 9.
					if(STAT_KEY_HEALTH_INCREASE.equals(key) && currentHealth>getMaximumHealth()) {
						modifyHealth(currentHealth-getMaximumHealth(),5,null);
					}
					
					if(STAT_KEY_STAMINA_INCREASE.equals(key) && currentStamina>getMaximumStamina()) {
						modifyStamina(currentStamina-getMaximumStamina(),9,null);
					}
					
					if(character!=null) {
						try {
							CommandProperties props = new CommandProperties();
							
							props.setCharacter("character", character);
							props.setString("statModifier", key);
							
							State.instance().getGame().addIncomingRequest("CORE.COMMAND.CHARACTER.STAT.MODIFIER.CHANGE", props);
						} catch (CommandNotSupportedException e) {
						} catch(IsNotServerInvokedCommand iec) {}
					}
				}
				break;
		}
	}
}
