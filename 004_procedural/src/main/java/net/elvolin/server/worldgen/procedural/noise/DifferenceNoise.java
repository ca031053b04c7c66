/*
 * Loads two generator classes named under "noise" and "differenceNoise" and runs each with the
 * same Random, seed and size and its own "args". It returns the per-cell absolute difference,
 * written into the first array. Any failure, including class loading or instantiation, is rethrown
 * unchanged.
 */
package net.elvolin.server.worldgen.procedural.noise;

import java.util.Random;

import org.json.JSONObject;

public class DifferenceNoise implements INoiseGen {
	public DifferenceNoise() {
	}

	@Override
	public float[] computeNoise(Random r,long seed,JSONObject proceduralConfiguration,int size,JSONObject args) {
		try {
			// Each class needs a public no-argument constructor for newInstance.
			INoiseGen noise = (INoiseGen)DifferenceNoise.class.getClassLoader().loadClass(args.getJSONObject("noise").getString("class")).newInstance();
			INoiseGen differenceNoise = (INoiseGen)DifferenceNoise.class.getClassLoader().loadClass(args.getJSONObject("differenceNoise").getString("class")).newInstance();
	
			float[] A = noise.computeNoise(r,seed,proceduralConfiguration,size,args.getJSONObject("noise").getJSONObject("args"));
			// Runs after the first generator on the same Random, so B depends on how many values A
			// consumed.
			float[] B = differenceNoise.computeNoise(r,seed,proceduralConfiguration,size,args.getJSONObject("differenceNoise").getJSONObject("args"));
			
			// Walks the length of A and indexes B with it, so B must be at least as long as A.
			for(int i=0;i<A.length;i++) {
				if(A[i] > B[i]) {
					A[i] -= B[i];
				} else {
					A[i] = B[i] - A[i];
				}
			}
			
			return A;
		} catch( Throwable t ) { 
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}
}
