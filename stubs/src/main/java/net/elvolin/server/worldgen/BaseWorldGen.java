// Stand-in for the engine's BaseWorldGen: it holds the world id and the world configuration (world.cfg); paths are relative to FileUtils' base path, and a new world's folder is copied from the default one there; it is not the engine's code.
package net.elvolin.server.worldgen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import net.elvolin.util.FileUtils;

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

    /**
     * A world id whose folder does not exist gets one, copied from the default etc/ and
     * instances/ under the base path. Keeps a configuration already set; otherwise reads the
     * world's "world.cfg" (properties; none gives an empty configuration).
     */
    public void setDefaultConfiguration() {
        try {
            if (worldId != null && !new File(FileUtils.getActualPath(worldId)).exists()) {
                copy("etc", getWorldPath() + "etc");
                copy("instances", getWorldPath() + "instances");
            }

            if (worldConfig == null) {
                Properties p = new Properties();
                File cfg = new File(FileUtils.getActualPath(getWorldPath() + "world.cfg"));

                if (cfg.exists()) {
                    try (InputStream in = new FileInputStream(cfg)) {
                        p.load(in);
                    }
                }

                worldConfig = new HashMap<String, Object>();

                for (String key : p.stringPropertyNames()) {
                    worldConfig.put(key, p.getProperty(key));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void copy(String from, String to) throws IOException {
        Path src = new File(FileUtils.getActualPath(from)).toPath();

        if (!Files.exists(src)) {
            return;
        }

        try (Stream<Path> paths = Files.walk(src)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path dest = new File(FileUtils.getActualPath(to)).toPath().resolve(src.relativize(p).toString());

                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(p, dest);
                }
            }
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
