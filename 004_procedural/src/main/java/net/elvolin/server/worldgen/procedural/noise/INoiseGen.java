/*
 * Generators implement this to return a float grid for a given size from a Random, seed and JSON
 * arguments.
 */
package net.elvolin.server.worldgen.procedural.noise;

import java.util.Random;

import org.json.JSONObject;

public interface INoiseGen {
	public float[] computeNoise(Random r,long seed,JSONObject proceduralConfiguration,int size,JSONObject args);
}
