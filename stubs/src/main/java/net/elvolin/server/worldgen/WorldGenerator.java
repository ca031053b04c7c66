// Stand-in for the engine's WorldGenerator: static holders for what world generation sets; it is not the engine's code.
package net.elvolin.server.worldgen;

import java.util.Random;

import net.elvolin.server.mod.ServerModCache;
import net.elvolin.state.Manifest;
import net.elvolin.state.character.NpcDefinitions;
import net.elvolin.state.character.advancement.Advancements;
import net.elvolin.state.character.procedural.ProceduralNpcDefinitions;
import net.elvolin.state.character.stats.ICharacterStatsSystem;
import net.elvolin.state.crafting.CraftingDisciplines;
import net.elvolin.state.deity.Deities;
import net.elvolin.state.dialogue.DialogueDefinitions;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.mod.ModCache;
import net.elvolin.state.name.INameProvider;
import net.elvolin.state.quest.QuestDefinitions;
import net.elvolin.state.recipe.Recipes;
import net.elvolin.state.spell.SpellSchools;
import net.elvolin.state.vendor.VendorCache;
import net.elvolin.state.vendor.VendorDefinitions;
import net.elvolin.world.environment.IEnvironment;
import net.elvolin.world.terrain.Terrain;
import net.elvolin.world.terrain.Tileset;

public class WorldGenerator {
    private static boolean noState;
    private static Random random;
    private static Tileset tileset;
    private static Terrain terrain;
    private static String independentPreset;
    private static PlaceableItemCache placeableItemCache;
    private static ServerModCache serverModCache;
    private static ItemDefinitions itemDefinitions;
    private static BaseWorldGen activeWorldGen;
    private static String etcPath;
    private static ModCache modCache;
    private static String currency;
    private static ICharacterStatsSystem characterStatsSystem;
    private static IEnvironment environment;
    private static Recipes recipes;
    private static Advancements advancements;
    private static DialogueDefinitions dialogueDefinitions;
    private static QuestDefinitions questDefinitions;
    private static Manifest manifest;
    private static NpcDefinitions npcDefinitions;
    private static ProceduralNpcDefinitions proceduralNpcDefinitions;
    private static VendorDefinitions vendorDefinitions;
    private static VendorCache vendorCache;
    private static SpellSchools spellSchools;
    private static Deities deities;
    private static CraftingDisciplines craftingDisciplines;
    private static INameProvider nameProvider;

    public static boolean isNoState() { return noState; }

    public static void setNoState(boolean b) { noState = b; }

    public static Random getRandom() { return random; }

    public static void setRandom(Random r) { random = r; }

    public static Tileset getTileset() { return tileset; }

    public static void setTileset(Tileset t) { tileset = t; }

    public static void setTerrain(Terrain t) { terrain = t; }

    public static void setIndependentPreset(String preset) { independentPreset = preset; }

    /** The layers preset in use: the independent preset set last (the index is not used). */
    public static String getLayersPreset(int index) { return independentPreset; }

    public static void setPlaceableItemCache(PlaceableItemCache c) { placeableItemCache = c; }

    public static ServerModCache getServerModCache() { return serverModCache; }

    public static void setServerModCache(ServerModCache c) { serverModCache = c; }

    public static ItemDefinitions getItemDefinitions() { return itemDefinitions; }

    public static void setItemDefinitions(ItemDefinitions d) { itemDefinitions = d; }

    public static void setActiveWorldGen(BaseWorldGen g) { activeWorldGen = g; }

    public static void setEtcPath(String p) { etcPath = p; }

    public static void setModCache(ModCache c) { modCache = c; }

    public static void setCurrency(String c) { currency = c; }

    public static void setCharacterStatsSystem(ICharacterStatsSystem s) { characterStatsSystem = s; }

    public static void setEnvironment(IEnvironment e) { environment = e; }

    public static void setRecipes(Recipes r) { recipes = r; }

    public static void setAdvancements(Advancements a) { advancements = a; }

    public static void setDialogueDefinitions(DialogueDefinitions d) { dialogueDefinitions = d; }

    public static void setQuestDefinitions(QuestDefinitions q) { questDefinitions = q; }

    public static void setManifest(Manifest m) { manifest = m; }

    public static void setNpcDefinitions(NpcDefinitions n) { npcDefinitions = n; }

    public static void setProceduralNpcDefinitions(ProceduralNpcDefinitions p) { proceduralNpcDefinitions = p; }

    public static void setVendorDefinitions(VendorDefinitions v) { vendorDefinitions = v; }

    public static void setVendorCache(VendorCache v) { vendorCache = v; }

    public static void setSpellSchools(SpellSchools s) { spellSchools = s; }

    public static void setDeities(Deities d) { deities = d; }

    public static void setCraftingDisciplines(CraftingDisciplines c) { craftingDisciplines = c; }

    public static void setNameProvider(INameProvider n) { nameProvider = n; }

    /** Clears everything world generation set. */
    public static void reset() {
        noState = false;
        random = null;
        tileset = null;
        terrain = null;
        independentPreset = null;
        placeableItemCache = null;
        serverModCache = null;
        itemDefinitions = null;
        activeWorldGen = null;
        etcPath = null;
        modCache = null;
        currency = null;
        characterStatsSystem = null;
        environment = null;
        recipes = null;
        advancements = null;
        dialogueDefinitions = null;
        questDefinitions = null;
        manifest = null;
        npcDefinitions = null;
        proceduralNpcDefinitions = null;
        vendorDefinitions = null;
        vendorCache = null;
        spellSchools = null;
        deities = null;
        craftingDisciplines = null;
        nameProvider = null;
    }
}
