// Stand-in for the engine's BaseWorldGen: it holds the world id and the world configuration; paths are relative to FileUtils' base path; it is not the engine's code.
package net.elvolin.server.worldgen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseWorldGen {
    private String worldId;
    private Map<String, Object> worldConfig;

    public BaseWorldGen() {
    }

    public void configureWorld() {
    }

    /** The world's own folder: "<worldId>/", or "" when no world id is set. */
    private String getWorldPath() {
        return worldId == null ? "" : worldId + "/";
    }

    public String getEtcPath() {
        return getWorldPath() + "etc/";
    }

    public String getInstancePath(long instanceId, String file) {
        return getWorldPath() + "instances/" + instanceId + "/" + file;
    }

    public Map getWorldConfig() {
        return worldConfig;
    }

    /** Keeps a configuration already set; otherwise starts an empty one. */
    public void setDefaultConfiguration() {
        if (worldConfig == null) {
            worldConfig = new HashMap<String, Object>();
        }
    }

    public boolean getWorldConfigProperty(String key, boolean defaultValue) {
        Object value = worldConfig == null ? null : worldConfig.get(key);

        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    /**
     * The world configuration is the "world.cfg" object of the given configuration, its values
     * held as strings as a .cfg file gives them.
     */
    public void setConfiguration(JSONObject config) {
        worldConfig = new HashMap<String, Object>();

        JSONObject worldCfg = config.optJSONObject("world.cfg");

        if (worldCfg != null) {
            for (String key : worldCfg.keySet()) {
                worldConfig.put(key, String.valueOf(worldCfg.get(key)));
            }
        }
    }

    public void setWorldId(String id) {
        this.worldId = id;
    }

    public String getWorldId() {
        return worldId;
    }
}
