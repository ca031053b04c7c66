/*
 * Turns difference noise into a binary cave mask. The noise is computed on a grid half the
 * requested size and then posterized and smoothed. Cells left at exactly 0 become 1 (open cave)
 * and all others 0, and the mask is then upscaled from that half grid.
 */
package net.elvolin.server.worldgen.procedural.noise;

import java.util.Random;

import net.elvolin.server.worldgen.procedural.ProceduralWorldGen;

import org.json.JSONObject;

public class CaveSystem implements INoiseGen {
	public CaveSystem() {
	}

	@Override
	public float[] computeNoise(Random r,long seed,JSONObject proceduralConfiguration,int size,JSONObject args) {
		// Integer half, so a size of 256 gives a grid of 128 and an odd size of 257 also gives
		// 128.
		int gridSize = size / 2;
		
		float[] noise = new DifferenceNoise().computeNoise(r,seed,proceduralConfiguration,gridSize,args.getJSONObject("noise").getJSONObject("args"));
		noise = ProceduralWorldGen.posterizeAndSmooth(noise,args.getInt("steps"),args.getInt("smoothing"),gridSize);
		// Invert: empty cells become open cave space
		float[] inverted = new float[noise.length];
		for(int i=0;i<noise.length;i++) {
			inverted[i] = noise[i] == 0 ? 1 : 0;
		}
		noise = ProceduralWorldGen.upscale(inverted,gridSize);
		
		return noise;
	}
}
