/*
 * Returns the cached instance when it already exists. Otherwise it initializes a new one and
 * builds terrain from a noise array made by a generator class named in the descriptor. It then
 * places biome items, picks a spawn point and writes terrain.dat, placeableItemCache.json and
 * instance.json under the instance path before loading the instance from the cache. The static
 * WorldGenerator state (the no-state flag and the current terrain) is set for the length of
 * generation and reset in the finally block. Any failure during generation is rethrown as an
 * InstanceSpawnException that carries the cause.
 */
package net.elvolin.server.worldgen.procedural.instance.spawner;

import java.io.File;

import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.server.worldgen.ex.WorldIdNotSetException;
import net.elvolin.server.worldgen.procedural.ProceduralWorldGen;
import net.elvolin.server.worldgen.procedural.noise.INoiseGen;
import net.elvolin.server.worldgen.procedural.noise.metazelda.MetazeldaDungeon;
import net.elvolin.state.State;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.TransientInstance;
import net.elvolin.world.instance.TransientInstanceCache;
import net.elvolin.world.instance.spawner.DefaultInstanceSpawner;
import net.elvolin.world.instance.spawner.ex.InstanceSpawnException;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONObject;

public class ProceduralInstanceSpawner extends DefaultInstanceSpawner {

	@Override
	public TransientInstance spawnInstance(TransientInstanceCache instanceCache, long instanceId, String instanceAlias) {
		if(instanceExists(instanceId)) {
			try {
				return instanceCache.getInstance(instanceId);
			} catch (WorldIdNotSetException e) {
				throw new InstanceSpawnException(e);
			}
		} else if(initInstance(instanceCache, instanceId, instanceAlias)){
			try {
				//Load instance descriptor
				JSONObject instanceDescriptorJSON = getInstanceDefinition(instanceId);
				
				// Get noise configuration
				JSONObject noiseConfigurationJSON =
					instanceDescriptorJSON.getJSONObject("proceduralConfiguration").getJSONObject("noise");
				
				// Setup needed parameters
				int dimension = instanceDescriptorJSON.getInt("dimension");
				String terrain = instanceDescriptorJSON.getString("terrain");
				
				// The noise generator is loaded by the fully qualified name in the noise
				// configuration's "class" key and built with its no-argument constructor. A class
				// that does not implement INoiseGen fails the cast, and that failure is wrapped
				// like any other error.
				INoiseGen noiseGen = (INoiseGen)ProceduralInstanceSpawner.class.getClassLoader().
						loadClass(noiseConfigurationJSON.getString("class")).
						newInstance();
				
				float[] noise =
					noiseGen.computeNoise(
							State.instance().getWorld().getRandom(),
							instanceId,
							instanceDescriptorJSON,
							dimension,
							noiseConfigurationJSON.getJSONObject("args")
						);
				
				//Set up terrain
				WorldGenerator.setNoState(true);
				
				// The terrain is built from the noise array, with its own seed drawn from
				// WorldGenerator's random in addition to that random itself.
				Terrain t = ProceduralWorldGen.createTerrain(
					instanceId,
					instanceDescriptorJSON,
					noise,
					WorldGenerator.getTileset(),
					terrain,
					WorldGenerator.getRandom(),
					WorldGenerator.getRandom().nextLong(),
					dimension,
					false
				);
				
				PlaceableItemCache pic = ProceduralWorldGen.initBiomes(
					instanceDescriptorJSON,
					t,
					State.instance().getWorld().getItemDefinitions(),
					State.instance().getWorld().getTileset(),
					terrain
				);
				
				// The terrain is published to WorldGenerator only while the spawn point is chosen
				// and the files are written, and it is cleared again below.
				WorldGenerator.setTerrain(t);
				
				// Set spawn point in instance descriptor
				ProceduralWorldGen.
					getSpawnPointGenerator(instanceDescriptorJSON).
						setSpawnPoint(
							instanceDescriptorJSON,
							State.instance().getWorld().getRandom(),
							t,
							pic
						);
				
				// The descriptor is written last, so the saved instance.json includes the "spawn"
				// entry added by the spawn point generator.
				t.saveTerrainData(new File(FileUtils.getActualPath(this.getInstancePath(instanceId, "terrain.dat"))));
				
				FileUtils.writeJSON(
					this.getInstancePath(instanceId, "placeableItemCache.json"),
					pic.toJSONObject(),
					true
				);
				
				FileUtils.writeJSON(
					this.getInstancePath(instanceId, "instance.json"),
					instanceDescriptorJSON,
					true
				);
				
				WorldGenerator.setNoState(false);
				WorldGenerator.setTerrain(null);
				
				// The instance is fetched from the cache only after all three files exist under
				// its path.
				TransientInstance instance = instanceCache.getInstance(instanceId);
				
				// A metazelda dungeon's rooms get their goal, gates, boss and intermediary
				// contents once, in the new instance.
				if(noiseGen instanceof MetazeldaDungeon) {
					((MetazeldaDungeon)noiseGen).generateInstanceContents(instance);
				}
				
				return instance;
			} catch (Exception e) {
				throw new InstanceSpawnException(e);
			} finally {
				// This repeats the reset so that the static flags are also cleared when generation
				// throws part way through.
				WorldGenerator.setNoState(false);
				WorldGenerator.setTerrain(null);
			}
		}
		
		 // Reached when initInstance returns false; a failed step of generation throws with its cause.
		 throw new InstanceSpawnException();
	}

}
