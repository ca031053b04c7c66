package net.elvolin.server.worldgen.procedural.instance.spawner.spawn;

import java.util.Random;

import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONObject;

/**
 * Loaded by name with a no-arg constructor, then init(args); setSpawnPoint puts "spawn" into the
 * instance descriptor before it is written.
 */
public interface ISpawnPointGenerator {
    void setSpawnPoint(JSONObject instanceDescriptorJSON, Random random, Terrain t, PlaceableItemCache pic);

    void init(JSONObject args);
}
