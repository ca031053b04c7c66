/*
 * Builds a procedural world instance from start to finish. generateTerrainData reads the
 * definition files and the subsystem classes that mods select, and seeds a Random. It then takes
 * elevation from a configurable noise class and post-processors, posterizes and smooths it, and
 * passes it to createTerrain, which maps elevation ranks to biomes, layer composites and byte
 * elevations to build a Terrain. generateWorld then has initBiomes fill a PlaceableItemCache,
 * places the spawn point, optionally builds politics and roads, and saves the terrain, item cache
 * and instance JSON. Much of the state is shared through static setters on WorldGenerator, so each
 * value must be set before the steps that read it and cleared or reset afterwards. Grids are flat
 * arrays of side*side cells, and the neighbour scans wrap their indices through FastMath.wrap.
 */
package net.elvolin.server.worldgen.procedural;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import net.elvolin.math.Point;
import net.elvolin.server.mod.ServerMod;
import net.elvolin.server.mod.ServerModCache;
import net.elvolin.server.worldgen.BaseWorldGen;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.server.worldgen.procedural.instance.spawner.spawn.ISpawnPointGenerator;
import net.elvolin.server.worldgen.procedural.noise.INoiseGen;
import net.elvolin.server.worldgen.procedural.post.IPostProcessor;
import net.elvolin.state.Manifest;
import net.elvolin.state.State;
import net.elvolin.state.SubsystemBase;
import net.elvolin.state.World;
import net.elvolin.state.character.NpcDefinitions;
import net.elvolin.state.character.advancement.Advancements;
import net.elvolin.state.character.procedural.ProceduralNpcDefinitions;
import net.elvolin.state.character.stats.ICharacterStatsSystem;
import net.elvolin.state.crafting.CraftingDisciplines;
import net.elvolin.state.deity.Deities;
import net.elvolin.state.dialogue.DialogueDefinitions;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.mod.Mod;
import net.elvolin.state.mod.ModCache;
import net.elvolin.state.name.INameProvider;
import net.elvolin.state.quest.QuestDefinitions;
import net.elvolin.state.recipe.Recipes;
import net.elvolin.state.settlement.Settlements;
import net.elvolin.state.spell.SpellSchools;
import net.elvolin.state.vendor.VendorCache;
import net.elvolin.state.vendor.VendorDefinitions;
import net.elvolin.util.FastMath;
import net.elvolin.util.FileUtils;
import net.elvolin.world.biome.Biome;
import net.elvolin.world.environment.IEnvironment;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.politics.Politics;
import net.elvolin.world.politics.map.generator.IPoliticalMapGenerator;
import net.elvolin.world.terrain.Terrain;
import net.elvolin.world.terrain.Tileset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProceduralWorldGen extends BaseWorldGen {

	private static final Logger log = LoggerFactory.getLogger(ProceduralWorldGen.class);
	
	public static final long    EXIT_PORTAL_ID           = 0;
	
	public static final String  TERRAIN_IMAGE_RAW        = "rawData";
	public static final String  TERRAIN_IMAGE_BIOMES     = "biomes";
	public static final String  TERRAIN_IMAGE_ELEVATION  = "elevation";
	public static final String  TERRAIN_IMAGE_TERRAIN    = "terrain";
	
	/**
	 * The four keys under which createTerrain caches debug images when it is asked to export them.
	 */
	public static final String[] TERRAIN_ORDER = {
		TERRAIN_IMAGE_RAW,
		TERRAIN_IMAGE_ELEVATION,
		TERRAIN_IMAGE_BIOMES,
		TERRAIN_IMAGE_TERRAIN
	};
	
	/**
	 * Static and shared by every instance. It maps a key from TERRAIN_ORDER to a BufferedImage of
	 * at most 512x512, is filled only by the cache*Image helpers, and each new image for a key
	 * replaces the old one.
	 */
	private static Map terrainImages = new HashMap();
	/**
	 * Static, and rewritten with the same four entries by every constructor call.
	 */
	private static Map imageNames    = new HashMap();
	
	private ItemDefinitions                itemDefinitions;
	private Recipes                        recipes;
	private Advancements                   advancements;
	private DialogueDefinitions            dialogueDefinitions;
	private QuestDefinitions	           questDefinitions;
	private Manifest                       manifest;
	private ICharacterStatsSystem          characterStatsSystem;
	private IEnvironment                   environment;
	private String                         currency;
	private NpcDefinitions                 npcDefinitions;
	private ProceduralNpcDefinitions       proceduralNpcDefinitions;
	private VendorDefinitions              vendorDefinitions;
	private VendorCache                    vendorCache;
	private SpellSchools                   spellSchools;
	private Deities                        deities;
	private CraftingDisciplines            craftingDisciplines;
	private INameProvider                  nameProvider;
	private String                         preset;
	private Tileset                        tileset;
	private Random                         random;
	private JSONObject                     proceduralConfiguration;
	private JSONObject                     instance;
	/**
	 * Noise computed at half the world side and upscaled to the full side, so it holds
	 * worldSize*worldSize values only when worldSize is even.
	 */
	private float[]                        rawElevation;
	/**
	 * rawElevation quantized to elevationSteps levels and then smoothed; this is the array
	 * createTerrain receives.
	 */
	private float[]                        posterizedElevation;
	/**
	 * Parsed from the string world-config property in generateTerrainData.
	 */
	private int                            worldSize;
	private Terrain                        terrain;
	private PlaceableItemCache             itemCache;
	private long                           instanceId;
	/**
	 * Both flags are read from the world config in initPoliticsWithMap, and both default to true.
	 */
	private boolean                        makeRoads;
	private boolean                        makeProvincialRoads;
	
	/**
	 * Fills the shared display-name map for the debug-image keys.
	 */
	public ProceduralWorldGen() {
		imageNames.put(TERRAIN_IMAGE_RAW,       "Raw Data");
		imageNames.put(TERRAIN_IMAGE_BIOMES,    "Biomes");
		imageNames.put(TERRAIN_IMAGE_ELEVATION, "Elevation");
		imageNames.put(TERRAIN_IMAGE_TERRAIN,   "Terrain Layers");
	}
	
	/**
	 * Order matters here. Terrain data and the item cache must exist before the spawn point is
	 * chosen. WorldGenerator's preset, item cache, terrain and tileset are set for politics and
	 * road generation and cleared before saving. Any exception is logged and ends the run,
	 * WorldGenerator.reset() still runs, and files written before the failure remain.
	 */
	public void generateWorld() {
		try {
			// Uses instance id 0 and caches no debug images. It fills terrain, random, tileset,
			// preset and instance, which every later step reads.
			this.generateTerrainData(false);
			
			
			PlaceableItemCache itemCache = ProceduralWorldGen.initBiomes(
					this.instance,
					this.terrain,
					this.getItemDefinitions(),
					this.getTileset(),
					this.getPreset());
			
			this.itemCache = itemCache;
			
			// If the generator class can't be loaded, getSpawnPointGenerator returns null and this
			// call throws, which ends the run through the catch below.
			ProceduralWorldGen.getSpawnPointGenerator(instance).setSpawnPoint(instance,getRandom(),terrain,itemCache);
			
			WorldGenerator.setIndependentPreset(preset);
			WorldGenerator.setPlaceableItemCache(itemCache);
			WorldGenerator.setTerrain(terrain);
			WorldGenerator.setTileset(tileset);
			
			Politics politics = null;
			
			// Null when no server mod declares a political map type or the map generator can't be
			// loaded; in that case no politics.json is written.
			if ((politics = this.generatePolitics()) != null) {
				FileUtils.writeJSON(this.getEtcPath() + "politics.json",politics.toJSONObject(), true);
			}
			
			// The globals are cleared before the files are written, so saving does not depend on
			// them.
			WorldGenerator.setIndependentPreset(null);
			WorldGenerator.setPlaceableItemCache(null);
			WorldGenerator.setTerrain(null);
			WorldGenerator.setTileset(null);
			
			terrain.saveTerrainData(new File(FileUtils.getActualPath(this.getInstancePath(instanceId, "terrain.dat"))));
			
			FileUtils.writeJSON(this.getInstancePath(instanceId, "placeableItemCache.json"), itemCache.toJSONObject(), true);
			FileUtils.writeJSON(this.getInstancePath(instanceId, "instance.json"),           instance,                 true);
		} catch(Exception exc) {
			log.error("World generation failed.",exc);
		}
		
		// Runs after both success and failure, because the catch above swallows every Exception.
		WorldGenerator.reset();
	}
	
	protected Politics generatePolitics() {
		// Only the first server mod in listing order that carries the key is used; later mods with
		// the same key are ignored.
		for (ServerMod serverMod : (Iterable<ServerMod>)(Iterable)WorldGenerator.getServerModCache().listServerMods()) {
			if (serverMod.getEtc().has("net.elvolin.server.worldgen.political.map.type")) {
				return this.initPoliticsWithMap(
						serverMod.getEtc().getJSONObject(
								"net.elvolin.server.worldgen.political.map.type"));
			}
		}
		
		return null;
	}
	
	protected Politics initPoliticsWithMap(JSONObject mapDef) {
		try {
			// The generator is built from the JSON definition itself.
			IPoliticalMapGenerator pmg = (IPoliticalMapGenerator)State.makeObjectFromJSONDefinition(mapDef);
			
			// The generator works from the settlements in etc/settlements.json and the terrain's
			// side length.
			pmg.generate(new Settlements(
					FileUtils.getJSONArray(this.getEtcPath() + "settlements.json")),
					this.terrain.getSize());
			
			log.info("Establishing political systems.");
			
			Politics politics = new Politics(pmg);
			
			// A flag missing from the world config counts as true, so by default both road passes
			// run.
			this.makeRoads = this.getWorldConfigProperty("worldgen.procedural.make.roads",true);
			this.makeProvincialRoads = this.getWorldConfigProperty("worldgen.procedural.make.provincial.roads",true);
			
			if (this.makeRoads || this.makeProvincialRoads) {
				// A fresh Settlements is read from the same file, separate from the one handed to
				// generate above.
				Settlements settlements = new Settlements(FileUtils.getJSONArray(this.getEtcPath() + "settlements.json"));
				long        roadsStart;
				
				// Runs before both road passes, so they start from freshly recomputed flags.
				// Provincial roads are always built before the roads between towns.
				this.terrain.recomputeImpassabilityFlags();
				
				roadsStart = System.nanoTime();
				
				if (this.makeProvincialRoads) {
					long provincialStart = System.nanoTime();
					
					log.info("Generating provincial roads.");
					pmg.makeProvincialRoads(politics,itemCache,this.terrain);
					// Nanoseconds divided by 1e9 give seconds; for example 2,500,000,000 ns logs
					// as 2.5.
					log.info("Provincial roads took {} seconds.",(System.nanoTime()-provincialStart) / 1000000000.0);
				}
				
				if (this.makeRoads) {
					long interTownStart = System.nanoTime();
					
					log.info("Generating roads between towns.");
					pmg.makeInterTownRoads(politics,itemCache,this.terrain);
					log.info("Inter-town roads took {} seconds.",(System.nanoTime()-interTownStart) / 1000000000.0);
				}
				
				
				log.info("Total road creation took {} seconds.",(System.nanoTime()-roadsStart) / 1000000000.0);
				
				// The debug PNGs are written only when at least one road pass ran. They read
				// WorldGenerator's tileset, which generateWorld has set at this point.
				ProceduralWorldGen.exportDebugImages(this.terrain);
			}
			
			return politics;
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			log.error("Political map generator '{}' could not be loaded.",
					mapDef,
					e);
		}
		return null;
	}
	
	/**
	 * Writes two PNGs: a grey ramp of byte elevation and a colour map of each cell's topmost
	 * layer. Each image sits in its own try block, so a failure skips only that image, silently.
	 */
	private static void exportDebugImages(Terrain terrain) {
		try {
			BufferedImage bi = new BufferedImage(terrain.getSize(),terrain.getSize(),BufferedImage.TYPE_INT_RGB);
			byte    min = Byte.MAX_VALUE;
			byte    max = Byte.MIN_VALUE;
			int     lum;
			
			
			for (int y=0;y<terrain.getSize();y++) {
				for (int x=0;x<terrain.getSize();x++) {
					byte e = terrain.getElevationAt(x,y);
					
					if (min > e) {
						min = e;
					}
					if (max < e) {
						max = e;
					}
				}
			}
			
			// One shade for every elevation value from min to max. A size of 0 leaves min above
			// max, and the negative array size throws into the empty catch.
			int range = max - min;
			int clrs[] = new int[range + 1];
			
			for (int i=0;i<clrs.length;i++) {
				// The ramp is floor(i*255/count) and never reaches 255. For example, min -2 and
				// max 5 give 8 shades, and i=7 gives floor(7*31.875)=223.
				lum = (int)Math.floor(i * (1.0 / clrs.length * 255));
				
				clrs[i] = (lum << 16 | lum << 8 | lum);
			}
			
			for (int y=0;y<terrain.getSize();y++) {
				for (int x=0;x<terrain.getSize();x++) {
					// Subtracting min shifts elevations to indices 0..range.
					bi.setRGB(x,y,clrs[terrain.getElevationAt(x,y) - min]);
				}
			}
			
			ImageIO.write(bi,"png",new File(FileUtils.getActualPath("elevation.png")));
		} catch (Exception e) { }
		
		try {
			// Uses the layers of the tileset preset that WorldGenerator.getLayersPreset(0) names.
			// Each layer's "color" is a hex string.
			JSONArray layers = WorldGenerator.getTileset().getLayersPreset(WorldGenerator.getLayersPreset(0)).getJSONArray("layers");
			BufferedImage bi = new BufferedImage(terrain.getSize(),terrain.getSize(),BufferedImage.TYPE_INT_RGB);
			int clrs[] = new int[layers.length()];
			
			for (int i=0;i<clrs.length;i++) {
				// Parsed as base 16; for example "ff0000" becomes 16711680.
				clrs[i] = Integer.parseInt(layers.getJSONObject(i).getString("color"),16);
			}
			
			for (int y=0;y<terrain.getSize();y++) {
				for (int x=0;x<terrain.getSize();x++) {
					bi.setRGB(x,y,clrs[terrain.getTopmostLayerAt(x,y)]);
				}
			}
			
			ImageIO.write(bi,"png",new File(FileUtils.getActualPath("terrain.png")));
		} catch (Exception e) { }
	}
	
	/**
	 * Reads proceduralConfiguration.spawnPoint from the world definition: its "class" names the
	 * generator and its "args" object goes to init. Any failure is logged. If the class loads but
	 * init throws, the new instance is still returned, uninitialised.
	 */
	public static ISpawnPointGenerator getSpawnPointGenerator(JSONObject worldDef) {
		ISpawnPointGenerator spawnPointGen = null;
		
		try {
			spawnPointGen = (ISpawnPointGenerator)(ProceduralWorldGen.class).getClassLoader().loadClass(
					worldDef.getJSONObject("proceduralConfiguration").getJSONObject("spawnPoint").getString("class")
				).newInstance();
			
			spawnPointGen.init(worldDef.getJSONObject("proceduralConfiguration").getJSONObject("spawnPoint").getJSONObject("args"));
		} catch (Exception e) {
			log.error("Spawn point generator could not be loaded.",e);
		}
		
		return spawnPointGen;
	}
	
	@Override
	public void configureWorld() {
		super.configureWorld();
	}
	
	public void setNameProvider(INameProvider nameProvider) {
		this.nameProvider = nameProvider;
	}
	
	public INameProvider getNameProvider() {
		return this.nameProvider;
	}
	
	public void setInstanceId(long instanceId) {
		this.instanceId = instanceId;
	}
	
	public long getInstanceId() {
		return this.instanceId;
	}
	
	public PlaceableItemCache getPlaceableItemCache() {
		return this.itemCache;
	}
	
	public ItemDefinitions getItemDefinitions() {
		return this.itemDefinitions;
	}
	
	public Recipes getRecipes() {
		return this.recipes;
	}
	
	public Advancements getAdvancements() {
		return this.advancements;
	}
	
	public DialogueDefinitions getDialogueDefinitions() {
		return this.dialogueDefinitions;
	}
	
	public QuestDefinitions getQuestDefinitions() {
		return this.questDefinitions;
	}
	
	public Manifest getManifest() {
		return this.manifest;
	}
	
	public ICharacterStatsSystem getCharacterStatsSystem() {
		return this.characterStatsSystem;
	}
	
	public IEnvironment getEnvironment() {
		return this.environment;
	}
	
	public String getCurrency() {
		return this.currency;
	}
	
	public NpcDefinitions getNpcDefinitions() {
		return this.npcDefinitions;
	}
	
	public ProceduralNpcDefinitions getProceduralNpcDefinitions() {
		return this.proceduralNpcDefinitions;
	}
	
	public VendorDefinitions getVendorDefinitions() {
		return this.vendorDefinitions;
	}
	
	public VendorCache getVendorCache() {
		return this.vendorCache;
	}
	
	public SpellSchools getSpellSchools() {
		return this.spellSchools;
	}
	
	public Deities getDeities() {
		return this.deities;
	}
	
	/**
	 * @return the craftingDisciplines
	 */
	public CraftingDisciplines getCraftingDisciplines() {
		return craftingDisciplines;
	}

	public String getPreset() {
		return this.preset;
	}
	
	public Tileset getTileset() {
		return this.tileset;
	}
	
	public Random getRandom() {
		return this.random;
	}
	
	public int getWorldSize() {
		return this.worldSize;
	}
	
	public static void main(String args[]) {
		Instance.getInstancePath();
		
		new ProceduralWorldGen().generateWorld();
	}
	
	/**
	 * Falls back to "ELVOLIN" when there is no world config, when it has no "seed", or when
	 * reading it throws. The world's Random is built from this value.
	 */
	public Object getSeed() {
		try {
			if (this.getWorldConfig() == null || !this.getWorldConfig().containsKey("seed")) {
				return "ELVOLIN";
			}
			
			return this.getWorldConfig().get("seed");
		} catch (Exception exc) { }
		
		return "ELVOLIN";
	}
	
	/**
	 * Delegates with instance id 0.
	 */
	public void generateTerrainData(boolean exportDebugImages) {
		this.generateTerrainData(0,exportDebugImages);
	}
	
	
	/**
	 * Loads all definitions and subsystems, registers them on WorldGenerator, and builds terrain
	 * for the given instance. The order of calls that use this.random fixes the world a seed
	 * produces: the calendar draws come first, then elevation noise, then biome differentiators.
	 * Any throwable is rethrown unchanged.
	 */
	public void generateTerrainData(long instanceId, boolean exportDebugImages) {
		try {
			WorldGenerator.setNoState(true);
			
			this.setInstanceId(instanceId);
			
			this.setDefaultConfiguration();
			
			ServerModCache serverModCache = new ServerModCache();
			
			serverModCache.init();
			
			
			String tilesetPath      = null;
			String characterStatsClass = null;
			String environmentClass = null;
			String currencyClass    = null;
			
			
			String manifestPath                = this.getEtcPath() + "manifest.json";
			String itemsPath                   = this.getEtcPath() + "items.json";
			String recipesPath                 = this.getEtcPath() + "recipes.json";
			String advancementsPath            = this.getEtcPath() + "advancements.json";
			String dialoguePath                = this.getEtcPath() + "dialogue.json";
			String npcsPath                    = this.getEtcPath() + "npcs.json";
			String proceduralNpcsPath          = this.getEtcPath() + "proceduralNpcs.json";
			String questsPath                  = this.getEtcPath() + "quests.json";
			String vendorsPath                 = this.getEtcPath() + "vendors.json";
			String vendorCachePath             = this.getEtcPath() + "vendorCache.json";
			String spellSchoolsPath            = this.getEtcPath() + "spellSchools.json";
			String deitiesPath                 = this.getEtcPath() + "deities.json";
			String craftingDisciplinesPath     = this.getEtcPath() + "craftingDisciplines.json";
			String modsPath                    = this.getEtcPath() + "mods.json";
			
			ModCache        modCache        = new ModCache(FileUtils.getJSONArray(modsPath));
			
			// Every mod is scanned. When two mods give the same subsystem, the later one
			// overwrites the value, so the last mod wins.
			for (Mod mod : (Iterable<Mod>)(Iterable)modCache.listMods()) {
				for (String subsystem : (Collection<String>)(Collection)mod.listSubsystems()) {
					if ("TILESET".equals(subsystem)) {
						// Every dot in the tileset class name becomes a slash; for example
						// "a.b.tiles" becomes the resource "a/b/tiles.json".
						tilesetPath = mod.getSubsystemImpl(subsystem).replace(".","/") + ".json";
					} else if ("CHARACTER.STATS".equals(subsystem)) {
						characterStatsClass = mod.getSubsystemImpl(subsystem);
					} else if ("ENVIRONMENT".equals(subsystem)) {
						environmentClass = mod.getSubsystemImpl(subsystem);
					} else if ("CURRENCY".equals(subsystem)) {
						currencyClass = mod.getSubsystemImpl(subsystem);
					}
				}
			}
			
			// These checks only log, and execution continues either way. CURRENCY has no check and
			// may stay null.
			if (tilesetPath == null) {
				log.error("Tileset {} could not be located.",tilesetPath);
			}
			
			if (characterStatsClass == null) {
				log.error("Character Stats {} could not be located.",characterStatsClass);
			}
			
			if (environmentClass == null) {
				log.error("Environment {} could not be located.",environmentClass);
			}
			// Must be created before any random draw below, because a given seed reproduces the
			// same world only when the draws happen in the same order.
			this.random = FastMath.randomFromSeed(this.getSeed());
			// The config value is cast to String, so it must be stored as text, such as "1024".
			this.worldSize = Integer.parseInt((String)this.getWorldConfig().get("net.elvolin.server.worldgen.procedural.world.size"));
			this.preset = "overWorld";
			this.currency = currencyClass;
			
			WorldGenerator.setActiveWorldGen(this);
			WorldGenerator.setRandom(this.getRandom());
			WorldGenerator.setEtcPath(this.getEtcPath());
			WorldGenerator.setModCache(modCache);
			WorldGenerator.setServerModCache(serverModCache);
			WorldGenerator.setCurrency(this.getCurrency());
			
			this.itemDefinitions = new ItemDefinitions(FileUtils.getJSONArray(itemsPath));
			this.recipes = new Recipes(FileUtils.getJSONArray(recipesPath));
			this.advancements = new Advancements(FileUtils.getJSONArray(advancementsPath));
			this.dialogueDefinitions = new DialogueDefinitions(FileUtils.getJSONArray(dialoguePath));
			this.questDefinitions = new QuestDefinitions(FileUtils.getJSONObject(questsPath));
			this.manifest = new Manifest(FileUtils.getJSONObject(manifestPath));
			this.npcDefinitions = new NpcDefinitions(FileUtils.getJSONArray(npcsPath));
			this.proceduralNpcDefinitions = new ProceduralNpcDefinitions(FileUtils.getJSONObject(proceduralNpcsPath));
			this.vendorDefinitions = new VendorDefinitions(FileUtils.getJSONArray(vendorsPath));
			this.spellSchools = new SpellSchools(FileUtils.getJSONArray(spellSchoolsPath));
			this.deities = new Deities(FileUtils.getJSONArray(deitiesPath));
			this.craftingDisciplines = new CraftingDisciplines(FileUtils.getJSONArray(craftingDisciplinesPath));

			// The class named by "name.provider" is tried first, then ListNameProvider. If both
			// fail, the provider stays at its previous value.
			try {
				try {
					this.setNameProvider(((INameProvider)World.class.getClassLoader().loadClass((String)this.getWorldConfig().get("name.provider")).newInstance()));
				} catch (Exception exc) {
					this.setNameProvider(((INameProvider)World.class.getClassLoader().loadClass("net.elvolin.state.name.ListNameProvider").newInstance()));
				}
			} catch (Exception exc) { }
			
			this.characterStatsSystem = ((ICharacterStatsSystem)ProceduralWorldGen.class.getClassLoader().loadClass(characterStatsClass).newInstance());
			this.environment          = ((IEnvironment)ProceduralWorldGen.class.getClassLoader().loadClass(environmentClass).newInstance());
			
			WorldGenerator.setCharacterStatsSystem(this.getCharacterStatsSystem());
			WorldGenerator.setEnvironment(this.getEnvironment());
			WorldGenerator.setItemDefinitions(this.getItemDefinitions());
			WorldGenerator.setRecipes(this.getRecipes());
			WorldGenerator.setAdvancements(this.getAdvancements());
			WorldGenerator.setDialogueDefinitions(this.getDialogueDefinitions());
			WorldGenerator.setQuestDefinitions(this.getQuestDefinitions());
			WorldGenerator.setManifest(this.getManifest());
			WorldGenerator.setNpcDefinitions(this.getNpcDefinitions());
			WorldGenerator.setProceduralNpcDefinitions(this.getProceduralNpcDefinitions());
			WorldGenerator.setVendorDefinitions(this.getVendorDefinitions());
			this.vendorCache = new VendorCache(FileUtils.getJSONObject(vendorCachePath));
			WorldGenerator.setVendorCache(this.getVendorCache());
			WorldGenerator.setSpellSchools(this.getSpellSchools());
			WorldGenerator.setDeities(this.getDeities());
			WorldGenerator.setCraftingDisciplines(this.getCraftingDisciplines());
			WorldGenerator.setNameProvider(this.getNameProvider());
			
			this.tileset = new Tileset(FileUtils.getJSONObject(FileUtils.resourceAsStream(tilesetPath)),(short)8);
			this.instance = FileUtils.getJSONObject(this.getInstancePath(instanceId,"instance.json"));
			this.proceduralConfiguration = this.instance.getJSONObject("proceduralConfiguration");
			
			// Applied only when the key is present and not null.
			if (this.proceduralConfiguration.has("startingYearBounds")) {
				if (!this.proceduralConfiguration.isNull("startingYearBounds")) {
					JSONObject yearBounds = this.proceduralConfiguration.getJSONObject("startingYearBounds");
					
					try {
						int lo = yearBounds.getInt("low");
						int hi = yearBounds.getInt("high");
						
						// nextInt(hi-lo)+lo gives lo through hi-1; for example low 100 and high
						// 200 give 100..199. If hi is not above lo, nextInt throws and the empty
						// catch skips the remaining fields and saveState, while fields already set
						// stay set.
						this.getEnvironment().getCalendar().setYear(this.getRandom().nextInt(hi-lo) + lo);
						// Each field is drawn from 0 up to one less than its maximum.
						this.getEnvironment().getCalendar().setMonth(this.getRandom().nextInt(this.getEnvironment().getCalendar().getMaximumAllowableMonth()));
						this.getEnvironment().getCalendar().setDate(this.getRandom().nextInt(this.getEnvironment().getCalendar().getMaximumAllowableDate()));
						this.getEnvironment().getCalendar().setHours(this.getRandom().nextInt(this.getEnvironment().getCalendar().getMaximumAllowableHour()));
						this.getEnvironment().getCalendar().setMinutes(this.getRandom().nextInt(this.getEnvironment().getCalendar().getMaximumAllowableMinute()));
						this.getEnvironment().getCalendar().setSeconds(this.getRandom().nextInt(this.getEnvironment().getCalendar().getMaximumAllowableSecond()));

						((SubsystemBase)this.getEnvironment()).saveState();
					} catch (Exception exc) { }
				}
			}
			
			// Runs after the calendar draws, so those draws shift the noise for a given seed.
			this.rawElevation = this.generateElevation();
			this.posterizedElevation = ProceduralWorldGen.posterizeAndSmooth(
					this.rawElevation,
					this.proceduralConfiguration.getInt("elevationSteps"),
					this.proceduralConfiguration.getInt("smoothing"),
					this.getWorldSize());
			
			this.terrain = ProceduralWorldGen.createTerrain(
					instanceId,
					this.instance,
					this.posterizedElevation,
					this.getTileset(),
					this.getPreset(),
					this.getRandom(),
					this.getSeed(),
					this.getWorldSize(),
					exportDebugImages);
		} catch (Throwable t) {
			// Checked exceptions pass through unchanged and undeclared; generateWorld's
			// catch(Exception) still catches them.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Returns a new array and leaves rawElevation untouched. The smoothing passes then run in
	 * place on the quantized copy.
	 */
	public static float[] posterizeAndSmooth(float[] rawElevation, int elevationSteps, int smoothing, int size) {
		float   posterizeSize  = 1.0f / elevationSteps;
		float[] e              = new float[rawElevation.length];
		
		for (int i=0;i<rawElevation.length;i++) {
			// For example, with 4 steps, 0.6 becomes floor(0.6/0.25)/4 = 0.5. Inputs in [0,1) map
			// to k/steps for k from 0 to steps-1.
			e[i] = ProceduralWorldGen.quantize(rawElevation[i],posterizeSize,elevationSteps);
		}
		
		for (int i=0;i<smoothing;i++) {
			ProceduralWorldGen.smooth(e,size);
		}
		
		return e;
	}
	
	/**
	 * The preset and terrain are published on WorldGenerator while biomes initialise and items are
	 * placed, and cleared at the end. generateWorld sets them again later for politics.
	 */
	public static PlaceableItemCache initBiomes(JSONObject worldDef, Terrain terrain, ItemDefinitions itemDefinitions, Tileset tileset, String preset) {
		WorldGenerator.setIndependentPreset(preset);
		WorldGenerator.setTerrain(terrain);
		
		PlaceableItemCache itemCache = new PlaceableItemCache(terrain);
		
		try {
			if (worldDef.has("returnPortal") && !worldDef.isNull("returnPortal")) {
				// The return portal is placed at (-100,-100), outside the grid. Any failure here
				// is silently ignored and placement continues.
				itemCache.newPlaceableItemReference(itemDefinitions.getItemDef(worldDef.getString("returnPortal")),new Point(-100,-100));
				
				log.info("Return portal of type '{}' successfully placed.",worldDef.getString("returnPortal"));
			}
		} catch (Exception e) {
			
		}
		
		// Every biome initialises before the placement strategy runs, so placement sees the state
		// each biome has set up in the cache.
		for (Byte i : (Collection<Byte>)(Collection)terrain.listBiomeIds()) {
			terrain.getBiome(i).init(terrain,itemCache);
		}
		
		terrain.getPlacementStrategy().placeItems(worldDef,terrain,itemCache);
		
		WorldGenerator.setIndependentPreset(null);
		WorldGenerator.setTerrain(null);
		
		return itemCache;
	}
	
	/**
	 * Turns the posterized elevation into biome ids, byte elevations and layer composites, refines
	 * them with neighbour passes and biome post-processing, and builds the Terrain. elevation must
	 * hold worldSize*worldSize cells, because the later passes index it that way.
	 */
	public static Terrain createTerrain(long instanceId, JSONObject worldDef, float[] elevation, Tileset tileset, String preset, Random random, Object seed, int worldSize, boolean exportDebugImages) {
		JSONObject   proceduralConfiguration = worldDef.getJSONObject("proceduralConfiguration");
		JSONArray    elevationsToBiomes      = proceduralConfiguration.getJSONArray("elevationsToBiomes");
		Map          elToValue               = new HashMap();
		float[][]    biomeDifferentiators    = new float[elevationsToBiomes.length()][];
		
		Set<Float>  elevations    = new TreeSet<Float>();
		byte[]      biomeIds      = new byte[elevation.length];
		byte[]      e             = new byte[elevation.length];
		short[]     layers        = new short[elevation.length];
		int         n=0;
		byte        v             = 0;
		Float[]     fElevation;
		Map         biomes        = Terrain.initBiomes(worldDef);

		Arrays.fill(biomeIds,(byte)0);
		
		for (int i=0;i<elevation.length;i++) {
			elevations.add(elevation[i]);
		}
		
		// fElevation holds the distinct elevation values in ascending order. A value's index in it
		// is the rank that "elevations" entries in elevationsToBiomes refer to.
		fElevation = elevations.toArray(new Float[elevations.size()]);
		
		// A rank whose entry has a single biome that allows elevation steps gets its own
		// consecutive value v. Any other rank gets the biome's fixed elevation, or the current v
		// when that is -1, without advancing v.
		for (int i=0;i<elevationsToBiomes.length();i++) {
			JSONObject elto = elevationsToBiomes.getJSONObject(i);
			Biome     biome = (Biome)biomes.get((byte)elto.getJSONArray("biomes").getInt(0));

			// Example: entry A, a single stepping biome with ranks [0,1], gives 0 and 1, and v
			// becomes 2. Entry B, two biomes at rank [2] with no fixed elevation, gives 2. Entry
			// C, a single stepping biome with ranks [3,4], gives 2 and 3.
			if (biome.allowsElevationSteps() && elto.getJSONArray("biomes").length() <= 1) {
				for (int j=0;j<elto.getJSONArray("elevations").length();j++) {
					elToValue.put(fElevation[elto.getJSONArray("elevations").getInt(j)],v++);
				}
			} else {
				for (int j=0;j<elto.getJSONArray("elevations").length();j++) {
					elToValue.put(fElevation[elto.getJSONArray("elevations").getInt(j)],biome.getFixedElevation() != -1 ? biome.getFixedElevation() : v);
				}
			}
		}
		
		for (int i=0;i<elevation.length;i++) {
			// The value is always found, because fElevation was built from this same array.
			int    rank            = Arrays.binarySearch(fElevation,elevation[i]);
			// Every rank must be listed in some entry. An unlisted rank gives -1, and
			// getJSONObject(-1) throws.
			int    stepIndex       = ProceduralWorldGen.indexOfElevationStep(elevationsToBiomes,rank);
			int    bLength         = elevationsToBiomes.getJSONObject(stepIndex).getJSONArray("biomes").length();
			
			if (bLength > 1) {
				// The differentiator noise is built lazily, once per step that has several biomes,
				// so each such step draws its own field from random.
				if (biomeDifferentiators[stepIndex] == null) {
					biomeDifferentiators[stepIndex] = ProceduralWorldGen.computeBiomeDifferentiator(random,instanceId,worldDef,proceduralConfiguration,worldSize,bLength);
				}
				
				JSONArray biomeArr = elevationsToBiomes.getJSONObject(stepIndex).getJSONArray("biomes");
				
				// Quantized differentiator values are k/bLength, so dividing by 1/bLength recovers
				// the bucket k. For example, with 2 biomes, 0.5 selects biome index 1.
				biomeIds[i]   = (byte)biomeArr.getInt((int)(biomeDifferentiators[stepIndex][i] / (1.0 / bLength)));
			} else {
				biomeIds[i]   = (byte)elevationsToBiomes.getJSONObject(stepIndex).getJSONArray("biomes").getInt(0);
			}
			
			Biome  b      = (Biome)biomes.get(biomeIds[i]);
			
			// Unboxes the byte that the loop above assigned to this distinct elevation.
			e[i]         = (Byte)elToValue.get(elevation[i]);
			layers[i]    = b.getLayerComposite();
		}
		
		// y is the outer loop and x the inner, so n advances as x + y*worldSize.
		for (int y=0;y<worldSize;y++) {
			for (int x=0;x<worldSize;x++) {
				// The eight wrapped neighbours are checked in a fixed order. The first one that is
				// both higher and has a larger layer composite wins, and the cell takes the
				// composite of that neighbour's biome. Updates happen in place, so later cells
				// compare against already changed layers.
				int m = Integer.MIN_VALUE;
				
				if (e[FastMath.wrap(x-1,worldSize) +FastMath.wrap(y-1,worldSize)*worldSize] > e[n] && layers[FastMath.wrap(x-1,worldSize) +FastMath.wrap(y-1,worldSize)*worldSize] > layers[n]) {
					m = FastMath.wrap(x-1,worldSize) +FastMath.wrap(y-1,worldSize)*worldSize;
				} else if (e[FastMath.wrap(x-1,worldSize) +FastMath.wrap(y,worldSize)*worldSize] > e[n] && layers[FastMath.wrap(x-1,worldSize) +FastMath.wrap(y,worldSize)*worldSize] > layers[n]) {
					m = FastMath.wrap(x-1,worldSize) +FastMath.wrap(y,worldSize)*worldSize;
				} else if (e[FastMath.wrap(x-1,worldSize) +FastMath.wrap(y+1,worldSize)*worldSize] > e[n] && layers[FastMath.wrap(x-1,worldSize) +FastMath.wrap(y+1,worldSize)*worldSize] > layers[n]) {
					m = FastMath.wrap(x-1,worldSize) +FastMath.wrap(y+1,worldSize)*worldSize;
				} else if (e[FastMath.wrap(x,worldSize) +FastMath.wrap(y-1,worldSize)*worldSize] > e[n] && layers[FastMath.wrap(x,worldSize) +FastMath.wrap(y-1,worldSize)*worldSize] > layers[n]) {
					m = FastMath.wrap(x,worldSize) +FastMath.wrap(y-1,worldSize)*worldSize;
				} else if (e[FastMath.wrap(x,worldSize) +FastMath.wrap(y+1,worldSize)*worldSize] > e[n] && layers[FastMath.wrap(x,worldSize) +FastMath.wrap(y+1,worldSize)*worldSize] > layers[n]) {
					m = FastMath.wrap(x,worldSize) +FastMath.wrap(y+1,worldSize)*worldSize;
				} else if (e[FastMath.wrap(x+1,worldSize) +FastMath.wrap(y-1,worldSize)*worldSize] > e[n] && layers[FastMath.wrap(x+1,worldSize) +FastMath.wrap(y-1,worldSize)*worldSize] > layers[n]) {
					m = FastMath.wrap(x+1,worldSize) +FastMath.wrap(y-1,worldSize)*worldSize;
				} else if (e[FastMath.wrap(x+1,worldSize) +FastMath.wrap(y,worldSize)*worldSize] > e[n] && layers[FastMath.wrap(x+1,worldSize) +FastMath.wrap(y,worldSize)*worldSize] > layers[n]) {
					m = FastMath.wrap(x+1,worldSize) +FastMath.wrap(y,worldSize)*worldSize;
				} else if (e[FastMath.wrap(x+1,worldSize) +FastMath.wrap(y+1,worldSize)*worldSize] > e[n] && layers[FastMath.wrap(x+1,worldSize) +FastMath.wrap(y+1,worldSize)*worldSize] > layers[n]) {
					m = FastMath.wrap(x+1,worldSize) +FastMath.wrap(y+1,worldSize)*worldSize;
				}
				
				if (m != Integer.MIN_VALUE) {
					layers[n] = ((Biome)biomes.get(biomeIds[m])).getLayerComposite();
				}
				
				n++;
			}
		}
		
		// Each cell is blended in turn and in place, so changes carry forward into the cells
		// blended after it.
		for (int y=0;y<worldSize;y++) {
			for (int x=0;x<worldSize;x++) {
				blendBiomeCell(e,y,x,worldSize);
			}
		}
		
		// Post-processing receives the raw float elevation and all three arrays, so a biome can
		// rewrite ids, byte elevations and layers.
		for (Object o : biomes.values()) {
			Biome b = ((Biome)o);
			
			if (b.isPostProcessed()) {
				log.info("Running {} biome post processing.",b.getName());
				
				b.postProcess(random,worldSize,elevation,biomeIds,e,layers);
			}
		}
		
		if (exportDebugImages) {
			cacheFloatImage(worldSize,elevation,TERRAIN_IMAGE_RAW);
			cacheBiomeImage(worldSize,biomeIds,TERRAIN_IMAGE_BIOMES,worldDef.getJSONArray("biomes"));
			// v now counts the ranks that got their own stepped values, and it scales the grey
			// image; for example, e=3 with v=6 gives lum 127.
			cacheScaledByteImage(worldSize,e,TERRAIN_IMAGE_ELEVATION,v);
			cacheLayerImage(worldSize,layers,TERRAIN_IMAGE_TERRAIN,tileset.getLayers(preset));
		}
		
		WorldGenerator.setIndependentPreset(preset);
		
		// The Terrain is constructed while the preset is set on WorldGenerator.
		Terrain t = new Terrain(instanceId,layers,e,biomeIds,tileset,worldDef,seed);
		
		WorldGenerator.setIndependentPreset(null);
		
		return t;
	}
	
	/**
	 * Within the 5x5 window, cells sharing the centre's row or column are skipped, which leaves 16
	 * cells. For each of them, when FastMath.diff of the two values exceeds 1, the centre moves
	 * one step toward it. For example, a centre of 2 next to two cells of 5 becomes 3, then 4.
	 */
	private static void blendBiomeCell(byte[] e, int x, int y, int size) {
		for (int i=x-2;i<=x+2;i++) {
			for (int j=y-2;j<=y+2;j++) {
				if (i != x && j != y) {
					int a = FastMath.wrap(j,size) +FastMath.wrap(i,size)*size;
					int b = FastMath.wrap(y,size) +FastMath.wrap(x,size)*size;
					
					if (FastMath.diff(e[a],e[b]) > 1) {
						if (e[a] > e[b]) {
							e[b]++;
						} else {
							e[b]--;
						}
					}
				}
			}
		}
	}
	/**
	 * Noise is computed at the full world side, unlike elevation, quantized into buckets values of
	 * the form k/buckets, and given one smoothing pass. Any throwable is rethrown unchanged.
	 */
	private static float[] computeBiomeDifferentiator(Random r, long instanceId, JSONObject worldDef, JSONObject procCfg, int worldSize, int buckets) {
		try {
			JSONObject        diffConf    = procCfg.getJSONObject("biomeDifferentiatorNoise");
			INoiseGen         noiseGen    = (INoiseGen)(ProceduralWorldGen.class).getClassLoader().loadClass(diffConf.getString("class")).newInstance();
			float             diff[]      = noiseGen.computeNoise(r,instanceId,worldDef,worldSize,diffConf.getJSONObject("args"));
			
			for (int i=0;i<diff.length;i++) {
				diff[i] = ProceduralWorldGen.quantize(diff[i],(1.0f / buckets),buckets);
			}
			
			ProceduralWorldGen.smooth(diff,worldSize);
			
			return diff;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	/**
	 * Noise is computed at half the world side, run through each configured post-processor in
	 * turn, and upscaled. For example, a world size of 512 gives a 256x256 noise grid upscaled to
	 * 512x512.
	 */
	private float[] generateElevation() {
		try {
			int            halfSize        = this.getWorldSize() / 2;
			JSONObject     noiseConfig     = this.proceduralConfiguration.getJSONObject("noise");
			JSONArray      postProcessing  = this.proceduralConfiguration.getJSONArray("postProcessing");
			INoiseGen      noiseGen        = (INoiseGen)(ProceduralWorldGen.class).getClassLoader().loadClass(noiseConfig.getString("class")).newInstance();
			float          noise[]         = noiseGen.computeNoise(this.getRandom(),this.getInstanceId(),this.instance,halfSize,noiseConfig.getJSONObject("args"));
			
			for (int n=0;n<postProcessing.length();n++) {
				try {
					IPostProcessor postProc = (IPostProcessor)(ProceduralWorldGen.class).getClassLoader().loadClass(postProcessing.getJSONObject(n).getString("class")).newInstance();
					
					// A post-processor that fails to load or run is skipped, and the rest still
					// run. When an entry has no "args", null is passed.
					postProc.process(noise,halfSize,this.getRandom(),(postProcessing.getJSONObject(n).has("args") ? postProcessing.getJSONObject(n).getJSONObject("args") : null));
				} catch (Exception exc) {
					
				}
			}
			
			return upscale(noise,halfSize);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Two in-place passes over a size*size grid. n holds a 4x4 window indexed 4*(dx+1)+(dy+1),
	 * with the cell itself at n[5]. Because writes happen during the scan, cells visited later see
	 * the values already changed.
	 */
	public static void smooth(float[] in , int size) {
		float[]  n         = new float[16];
		
		for (int x=0;x<size;x++) {
			for (int y=0;y<size;y++) {
				n[0]  = in[FastMath.wrap(x-1,size) +FastMath.wrap(y-1,size)*size];
				n[1]  = in[FastMath.wrap(x-1,size) +y*size];
				n[2]  = in[FastMath.wrap(x-1,size) +FastMath.wrap(y+1,size)*size];
				n[4]  = in[x +FastMath.wrap(y-1,size)*size];
				n[5]  = in[x +y*size];
				n[6]  = in[x +FastMath.wrap(y+1,size)*size];
				n[8]  = in[FastMath.wrap(x+1,size) +FastMath.wrap(y-1,size)*size];
				n[9]  = in[FastMath.wrap(x+1,size) +y*size];
				n[10] = in[FastMath.wrap(x+1,size) +FastMath.wrap(y+1,size)*size];
				
				// Each condition matches a cell that forms a 2x2 block of equal values with three
				// neighbours and is strictly above, or in the later four cases strictly below, all
				// five other neighbours. Such a cell takes the value of one of those five, n[2]
				// for the first block shape and n[0] for the rest.
				if        (n[5] == n[0] && n[5] == n[1] && n[5] == n[4] && n[5] > n[2] && n[5] > n[6] && n[5] > n[8] && n[5] > n[9] && n[5] > n[10]) {
					in[x+y*size]  = n[2];
				} else if (n[5] == n[1] && n[5] == n[2] && n[5] == n[6] && n[5] > n[0] && n[5] > n[4] && n[5] > n[8] && n[5] > n[9] && n[5] > n[10]) {
					in[x+y*size]  = n[0];
				} else if (n[5] == n[6] && n[5] == n[9] && n[5] == n[10] && n[5] > n[0] && n[5] > n[1] && n[5] > n[2] && n[5] > n[4] && n[5] > n[8]) {
					in[x+y*size]  = n[0];
				} else if (n[5] == n[4] && n[5] == n[8] && n[5] == n[9] && n[5] > n[0] && n[5] > n[1] && n[5] > n[2] && n[5] > n[6] && n[5] > n[10]) {
					in[x+y*size]  = n[0];
				} else if (n[5] == n[0] && n[5] == n[1] && n[5] == n[4] && n[5] < n[2] && n[5] < n[6] && n[5] < n[8] && n[5] < n[9] && n[5] < n[10]) {
					in[x+y*size]  = n[2];
				} else if (n[5] == n[1] && n[5] == n[2] && n[5] == n[6] && n[5] < n[0] && n[5] < n[4] && n[5] < n[8] && n[5] < n[9] && n[5] < n[10]) {
					in[x+y*size]  = n[0];
				} else if (n[5] == n[6] && n[5] == n[9] && n[5] == n[10] && n[5] < n[0] && n[5] < n[1] && n[5] < n[2] && n[5] < n[4] && n[5] < n[8]) {
					in[x+y*size]  = n[0];
				} else if (n[5] == n[4] && n[5] == n[8] && n[5] == n[9] && n[5] < n[0] && n[5] < n[1] && n[5] < n[2] && n[5] < n[6] && n[5] < n[10]) {
					in[x+y*size]  = n[0];
				}
			}
		}
		
		// The second pass looks at the 2x2 block made of n[5], n[6], n[9] and n[10].
		for (int x=0;x<size;x++) {
			for (int y=0;y<size;y++) {
				n[0]  = in[FastMath.wrap(x-1,size) +FastMath.wrap(y-1,size)*size];
				n[1]  = in[FastMath.wrap(x-1,size) +y*size];
				n[2]  = in[FastMath.wrap(x-1,size) +FastMath.wrap(y+1,size)*size];
				n[3]  = in[FastMath.wrap(x-1,size) +FastMath.wrap(y+2,size)*size];
				n[4]  = in[x +FastMath.wrap(y-1,size)*size];
				n[5]  = in[x +y*size];
				n[6]  = in[x +FastMath.wrap(y+1,size)*size];
				n[7]  = in[x +FastMath.wrap(y+2,size)*size];
				n[8]  = in[FastMath.wrap(x+1,size) +FastMath.wrap(y-1,size)*size];
				n[9]  = in[FastMath.wrap(x+1,size) +y*size];
				n[10] = in[FastMath.wrap(x+1,size) +FastMath.wrap(y+1,size)*size];
				n[11] = in[FastMath.wrap(x+1,size) +FastMath.wrap(y+2,size)*size];
				n[12] = in[FastMath.wrap(x+2,size) +FastMath.wrap(y-1,size)*size];
				n[13] = in[FastMath.wrap(x+2,size) +y*size];
				n[14] = in[FastMath.wrap(x+2,size) +FastMath.wrap(y+1,size)*size];
				n[15] = in[FastMath.wrap(x+2,size) +FastMath.wrap(y+2,size)*size];
				
				// When three cells of that block are equal and differ from the fourth and from the
				// surrounding edge cells (the window's corners are not checked), those three take
				// the value at (x-1,y).
				if        (n[9] == n[6] && n[9] == n[10] && n[9] != n[1] && n[9] != n[2] && n[9] != n[4] &&n[9] != n[5] && n[9] != n[7] && n[9] != n[8] && n[9] != n[11] && n[9] != n[13] && n[9] != n[14]) {
					in[x+FastMath.wrap(y+1,size)*size]              = n[1];
					in[FastMath.wrap(x+1,size) +y*size]             = n[1];
					in[FastMath.wrap(x+1,size) +FastMath.wrap(y+1,size)*size] = n[1];
				} else if (n[9] == n[5] && n[9] == n[6] && n[9] != n[1] && n[9] != n[2] && n[9] != n[4] &&n[9] != n[7] && n[9] != n[8] && n[9] != n[10] && n[9] != n[11] && n[9] != n[13] && n[9] != n[14]) {
					in[x+y*size]                                    = n[1];
					in[x+FastMath.wrap(y+1,size)*size]              = n[1];
					in[FastMath.wrap(x+1,size) +y*size]             = n[1];
				} else if (n[9] == n[5] && n[9] == n[10] && n[9] != n[1] && n[9] != n[2] && n[9] != n[4] &&n[9] != n[6] && n[9] != n[7] && n[9] != n[8] && n[9] != n[11] && n[9] != n[13] && n[9] != n[14]) {
					in[x+y*size]                                    = n[1];
					in[FastMath.wrap(x+1,size) +y*size]             = n[1];
					in[FastMath.wrap(x+1,size) +FastMath.wrap(y+1,size)*size] = n[1];
				} else if (n[5] == n[6] && n[5] == n[10] && n[5] != n[1] && n[5] != n[2] && n[5] != n[4] && n[5] != n[7] && n[5] != n[8] && n[5] != n[9] &&n[5] != n[11] && n[5] != n[13] && n[5] != n[14]) {
					in[x+y*size]                                    = n[1];
					in[x+FastMath.wrap(y+1,size)*size]              = n[1];
					in[FastMath.wrap(x+1,size) +FastMath.wrap(y+1,size)*size] = n[1];
				}
				
				// Fills one-cell gaps. When (x-1,y-1) equals (x-1,y+1) and the cell between them
				// differs, that cell takes their value; otherwise the same test runs along row
				// y-1. For example, 0.5, 0.25, 0.5 becomes 0.5, 0.5, 0.5. n was read before any
				// write in this iteration.
				if        (n[0] == n[2] && n[0] != n[1]) {
					in[FastMath.wrap(x-1,size) +y*size]             = n[0];
				} else if (n[0] == n[8] && n[0] != n[4]) {
					in[x+FastMath.wrap(y-1,size)*size]              = n[0];
				}
			}
		}
	}
	
	/**
	 * Doubles each side by copying every input cell into a 2x2 output block. The output row stride
	 * is 2*size.
	 */
	public static float[] upscale(float[] in, int size) {
		float[] out = new float[in.length << 2];
		
		for (int x=0;x<size << 1;x+=2) {
			for (int y=0;y<size << 1;y+=2) {
				// Example with size 2: input cell 1 at (1,0) fills out[2], out[3], out[6] and
				// out[7].
				out[x + (y*size << 1)]               = in[(x/2) + ((y/2)*size)];
				out[x + 1 + (y*size << 1)]           = in[(x/2) + ((y/2)*size)];
				out[x + ((y + 1)*size << 1)]         = in[(x/2) + ((y/2)*size)];
				out[x + 1 + ((y + 1)*size << 1)]     = in[(x/2) + ((y/2)*size)];
			}
		}
		
		return out;
	}
	
	/**
	 * Since posterizeSize is 1/steps, this is floor(noise*steps)/steps.
	 */
	private static final float quantize(float noise, float posterizeSize, int steps) {
		return ((float)Math.floor(noise / posterizeSize)) / steps;
	}
	
	/**
	 * Returns the first entry whose "elevations" lists the rank, or -1 when no entry does.
	 */
	private static int indexOfElevationStep(JSONArray elevationsToBiomes, int elevation) {
		for (int i=0;i<elevationsToBiomes.length();i++) {
			JSONObject obj = elevationsToBiomes.getJSONObject(i);
			
			for (int j=0;j<obj.getJSONArray("elevations").length();j++) {
				if (elevation == obj.getJSONArray("elevations").getInt(j)) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Assumes values in [0,1], scaled to 0..255 grey. Pixel (px,py) shows data index py + px*size,
	 * the same layout cacheBiomeImage and cacheLayerImage use.
	 */
	private static void cacheFloatImage(int size, float[] terrain, String nodeId) {
		BufferedImage bi = new BufferedImage(size,size,BufferedImage.TYPE_INT_RGB);
		int           lum;
		
		for (int x=0;x<size;x++) {
			for (int y=0;y<size;y++) {
				lum = (int)(terrain[x+y*size] * 255);
				
				bi.setRGB(y,x,lum << 16 | lum << 8 | lum);
			}
		}
		
		// Grids larger than 512 are drawn down to 512x512 with nearest-neighbour sampling before
		// caching.
		if (size <= 512) {
			terrainImages.put(nodeId,bi);
		} else {
			BufferedImage scaledBi = new BufferedImage(512,512,BufferedImage.TYPE_INT_RGB);
			Graphics2D    g2d      = scaledBi.createGraphics();
			
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			
			g2d.drawImage(bi,0,0,512,512,null);
			
			terrainImages.put(nodeId,scaledBi);
		}
	}
	
	private static void cacheScaledByteImage(int size, byte[] terrain, String nodeId, float divisor) {
		BufferedImage bi = new BufferedImage(size,size,BufferedImage.TYPE_INT_RGB);
		int           lum;
		
		for (int x=0;x<size;x++) {
			for (int y=0;y<size;y++) {
				// Divides by the divisor before scaling to 0..255.
				lum = (int)((terrain[x+y*size] / divisor) * 255);
				
				bi.setRGB(y,x,lum << 16 | lum << 8 | lum);
			}
		}
		
		if (size <= 512) {
			terrainImages.put(nodeId,bi);
		} else {
			BufferedImage scaledBi = new BufferedImage(512,512,BufferedImage.TYPE_INT_RGB);
			Graphics2D    g2d      = scaledBi.createGraphics();
			
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			
			g2d.drawImage(bi,0,0,512,512,null);
			
			terrainImages.put(nodeId,scaledBi);
		}
	}
	
	/**
	 * Colours come from each biome's "color" hex string, keyed by its id as a byte. A biome id
	 * missing from the config makes the lookup null, and unboxing it throws.
	 */
	private static void cacheBiomeImage(int size, byte[] terrain, String nodeId, JSONArray biomeConfig) {
		BufferedImage bi = new BufferedImage(size,size,BufferedImage.TYPE_INT_RGB);
		Map           biomeMap = new HashMap();
		
		for (int i=0;i<biomeConfig.length();i++) {
			biomeMap.put((byte)biomeConfig.getJSONObject(i).getInt("id"),Integer.parseInt(biomeConfig.getJSONObject(i).getString("color"),16));
		}
		
		for (int x=0;x<size;x++) {
			for (int y=0;y<size;y++) {
				bi.setRGB(x,y,((Integer)biomeMap.get(terrain[y+x*size])).intValue());
			}
		}
		
		if (size <= 512) {
			terrainImages.put(nodeId,bi);
		} else {
			BufferedImage scaledBi = new BufferedImage(512,512,BufferedImage.TYPE_INT_RGB);
			Graphics2D    g2d      = scaledBi.createGraphics();
			
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			
			g2d.drawImage(bi,0,0,512,512,null);
			
			terrainImages.put(nodeId,scaledBi);
		}
	}
	
	/**
	 * Each pixel is coloured by the index of the highest set bit of the cell's layer composite,
	 * looked up in the tileset's layer colours.
	 */
	private static void cacheLayerImage(int size, short[] terrain, String nodeId, JSONArray layerConfig) {
		BufferedImage bi = new BufferedImage(size,size,BufferedImage.TYPE_INT_RGB);
		int lyrs[] = new int[layerConfig.length()];
		
		for (int i=0;i<lyrs.length;i++) {
			lyrs[i] = Integer.parseInt(layerConfig.getJSONObject(i).getString("color"),16);
		}
		
		for (int x=0;x<size;x++) {
			for (int y=0;y<size;y++) {
				bi.setRGB(x,y,lyrs[topmostLayerAt(x,y,terrain,size)]);
			}
		}
		
		if (size <= 512) {
			terrainImages.put(nodeId,bi);
		} else {
			BufferedImage scaledBi = new BufferedImage(512,512,BufferedImage.TYPE_INT_RGB);
			Graphics2D    g2d      = scaledBi.createGraphics();
			
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			
			g2d.drawImage(bi,0,0,512,512,null);
			
			terrainImages.put(nodeId,scaledBi);
		}
	}
	
	/**
	 * Scans bits 15 down to 1 and returns the first set one; for example, 0b1010 gives 3. When
	 * bits 1 to 15 are all clear, it returns 0.
	 */
	private static int topmostLayerAt(int x, int y, short terrain[], int size) {
		short l = terrain[y+x*size];
		int   r = 15;
		
		while (r > 0) {
			if (((l >> r) & 1) == 1) {
				return r;
			}
			r--;
		}
		
		return 0;
	}
	
	/**
	 * An image exists only after createTerrain has run with exportDebugImages set to true.
	 */
	public String getImageAsDataURL(String nodeId) {
		return FileUtils.imageToDataURL((BufferedImage)terrainImages.get(nodeId));
	}
	
	public String getImageName(String nodeId) {
		return (String)imageNames.get(nodeId);
	}
	
	/**
	 * Rethrows any throwable, checked or not, without wrapping or declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
