// Stand-in for the engine's TransientInstanceCache: it holds transient instances by id; it is not the engine's code.
package net.elvolin.world.instance;

import java.util.HashMap;
import java.util.Map;

import net.elvolin.server.worldgen.ex.WorldIdNotSetException;

public class TransientInstanceCache {
    private final Map<Long, TransientInstance> instances = new HashMap<Long, TransientInstance>();

    public void putInstance(TransientInstance instance) {
        instances.put(instance.getInstanceId(), instance);
    }

    public TransientInstance getInstance(long instanceId) throws WorldIdNotSetException {
        return instances.get(instanceId);
    }
}
