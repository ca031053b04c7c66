// Stand-in for the engine's Instance: it holds an instance's id, terrain, properties, placeables, NPCs and impassable tiles; it is not the engine's code.
package net.elvolin.world.instance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.elvolin.math.Point;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONObject;

public class Instance {
    private final long instanceId;
    private final Terrain terrain;
    private final JSONObject properties;
    private final PlaceableItemCache placeableItemCache;
    private final NpcCache npcCache = new NpcCache();
    private final Map<String, Object> runtimeProperties = new HashMap<String, Object>();
    private final Set<Long> impassable = new HashSet<Long>();

    public Instance(long instanceId, Terrain terrain, JSONObject properties, PlaceableItemCache placeableItemCache) {
        this.instanceId = instanceId;
        this.terrain = terrain;
        this.properties = properties;
        this.placeableItemCache = placeableItemCache;
    }

    /** Folder of the instances, relative to FileUtils' base path. */
    public static String getInstancePath() {
        return "instances/";
    }

    public Terrain getTerrain() {
        return terrain;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setTileImpassable(Point p, boolean b) {
        if (b) {
            impassable.add(key(p));
        } else {
            impassable.remove(key(p));
        }
    }

    public boolean isTileImpassable(Point p) {
        return impassable.contains(key(p));
    }

    public JSONObject getInstanceProperties() {
        return properties;
    }

    public PlaceableItemCache getPlaceableItemCache() {
        return placeableItemCache;
    }

    public NpcCache getNpcCache() {
        return npcCache;
    }

    public boolean hasRuntimeProperty(String key) {
        return runtimeProperties.containsKey(key);
    }

    public Object getRuntimeProperty(String key) {
        return runtimeProperties.get(key);
    }

    public void setRuntimeProperty(String key, Object value) {
        runtimeProperties.put(key, value);
    }

    private long key(Point p) {
        return ((long) p.getX() << 32) | (p.getY() & 0xffffffffL);
    }
}
