// Stand-in for the engine's DefaultInstanceSpawner: instance files under FileUtils' base path; it is not the engine's code.
package net.elvolin.world.instance.spawner;

import java.io.File;

import net.elvolin.server.worldgen.ex.WorldIdNotSetException;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.instance.TransientInstance;
import net.elvolin.world.instance.TransientInstanceCache;
import net.elvolin.world.instance.spawner.ex.InstanceSpawnException;

import org.json.JSONObject;

public class DefaultInstanceSpawner {
    public DefaultInstanceSpawner() {
    }

    public TransientInstance spawnInstance(TransientInstanceCache instanceCache, long instanceId, String instanceAlias) {
        try {
            return instanceCache.getInstance(instanceId);
        } catch (WorldIdNotSetException e) {
            throw new InstanceSpawnException(e);
        }
    }

    /** An instance exists once its terrain.dat is written. */
    protected boolean instanceExists(long instanceId) {
        return new File(FileUtils.getActualPath(getInstancePath(instanceId, "terrain.dat"))).exists();
    }

    /** An instance can be set up when its descriptor instance.json is present. */
    protected boolean initInstance(TransientInstanceCache cache, long instanceId, String alias) {
        return new File(FileUtils.getActualPath(getInstancePath(instanceId, "instance.json"))).exists();
    }

    protected JSONObject getInstanceDefinition(long instanceId) {
        return FileUtils.getJSONObject(getInstancePath(instanceId, "instance.json"));
    }

    protected String getInstancePath(long instanceId, String file) {
        return Instance.getInstancePath() + instanceId + "/" + file;
    }
}
