// Stand-in for the engine's TransientInstanceCache: it holds transient instances by id and loads one from its files under FileUtils' base path when first asked; it is not the engine's code.
package net.elvolin.world.instance;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.elvolin.server.worldgen.ex.WorldIdNotSetException;
import net.elvolin.state.State;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.util.FileUtils;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONObject;

public class TransientInstanceCache {
    private final Map<Long, TransientInstance> instances = new HashMap<Long, TransientInstance>();

    public void putInstance(TransientInstance instance) {
        instances.put(instance.getInstanceId(), instance);
    }

    /** A held instance, else one read from instance.json, terrain.dat and placeableItemCache.json; none gives null. */
    public TransientInstance getInstance(long instanceId) throws WorldIdNotSetException {
        String path = Instance.getInstancePath() + instanceId + "/";
        File terrainFile = new File(FileUtils.getActualPath(path + "terrain.dat"));

        if (!instances.containsKey(instanceId) && terrainFile.exists()) {
            JSONObject descriptor = FileUtils.getJSONObject(path + "instance.json");

            try (DataInputStream in = new DataInputStream(new FileInputStream(terrainFile))) {
                in.readLong();
                int size = in.readShort();
                short[] layers = new short[size * size];
                byte[] elevation = new byte[size * size];
                byte[] biomes = new byte[size * size];

                for (int i = 0; i < layers.length; i++) {
                    layers[i] = in.readShort();
                }

                in.readFully(elevation);
                in.readFully(biomes);

                Terrain t = new Terrain(instanceId, layers, elevation, biomes, State.instance().getWorld().getTileset(), descriptor, descriptor.opt("seed"));
                PlaceableItemCache pic = new PlaceableItemCache(t);
                JSONObject placeables = FileUtils.getJSONObject(path + "placeableItemCache.json");

                if (placeables != null) {
                    pic.processPlaceables(placeables.getJSONArray("placeables"));
                }

                putInstance(new TransientInstance(instanceId, t, descriptor, pic));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        return instances.get(instanceId);
    }
}
