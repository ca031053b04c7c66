// Stand-in for the engine's World: it holds the definitions, instances, config and random a host sets; it is not the engine's code.
package net.elvolin.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.elvolin.state.achievement.AchievementDefinitions;
import net.elvolin.state.character.advancement.Advancements;
import net.elvolin.state.character.modifier.ModifierDefinitions;
import net.elvolin.state.compendium.Compendium;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.mod.ModCache;
import net.elvolin.state.recipe.Recipes;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.politics.Politics;
import net.elvolin.world.terrain.Tileset;

public class World {
    private final Random random;
    private final Subsystems subsystems = new Subsystems();
    private final Map<Long, Instance> instances = new LinkedHashMap<Long, Instance>();
    private final Map<String, Object> config = new HashMap<String, Object>();
    private ItemDefinitions itemDefinitions;
    private AchievementDefinitions achievementDefinitions;
    private ModifierDefinitions modifierDefinitions;
    private Advancements advancements;
    private Politics politics;
    private Compendium compendium;
    private Recipes recipes;
    private ModCache modCache;
    private Tileset tileset;
    private Manifest manifest;

    public World(long seed) {
        this.random = new Random(seed);
    }

    public ItemDefinitions getItemDefinitions() { return itemDefinitions; }

    public void setItemDefinitions(ItemDefinitions d) { itemDefinitions = d; }

    public Instance getInstance(long instanceId) { return instances.get(instanceId); }

    /** Adds an active instance; instance 0 is the overworld. */
    public void addInstance(Instance instance) { instances.put(instance.getInstanceId(), instance); }

    public Instance getOverworldInstance() { return instances.get(0L); }

    public List<Instance> listActiveInstances() { return new ArrayList<Instance>(instances.values()); }

    public Object getWorldConfigProperty(String key) { return config.get(key); }

    public long getWorldConfigProperty(String key, long defaultValue) {
        Object value = config.get(key);

        return value == null ? defaultValue : Long.parseLong(value.toString());
    }

    public boolean getWorldConfigProperty(String key, boolean defaultValue) {
        Object value = config.get(key);

        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    public void setWorldConfigProperty(String key, Object value) { config.put(key, value); }

    public AchievementDefinitions getAchievementDefinitions() { return achievementDefinitions; }

    public void setAchievementDefinitions(AchievementDefinitions d) { achievementDefinitions = d; }

    public ModifierDefinitions getModifierDefinitions() { return modifierDefinitions; }

    public void setModifierDefinitions(ModifierDefinitions d) { modifierDefinitions = d; }

    public Advancements getAdvancements() { return advancements; }

    public void setAdvancements(Advancements a) { advancements = a; }

    public Politics getPolitics() { return politics; }

    public void setPolitics(Politics p) { politics = p; }

    public Random getRandom() { return random; }

    public Compendium getCompendium() { return compendium; }

    public void setCompendium(Compendium c) { compendium = c; }

    public Recipes getRecipes() { return recipes; }

    public void setRecipes(Recipes r) { recipes = r; }

    public Subsystems getSubsystems() { return subsystems; }

    public ModCache getModCache() { return modCache; }

    public void setModCache(ModCache c) { modCache = c; }

    public Tileset getTileset() { return tileset; }

    public void setTileset(Tileset t) { tileset = t; }

    public Manifest getManifest() { return manifest; }

    public void setManifest(Manifest m) { manifest = m; }
}
