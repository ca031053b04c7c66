/*
 * Generates a heightmap by diamond-square and returns it mapped to 0..1, with values below
 * lowerBound set to 0 and values above upperBound set to 1. Corner points are seeded every
 * featureSize cells. Then each pass fills square centres and edge midpoints from the average of
 * four neighbours plus a random offset, and halves both the step and the offset scale. All helpers
 * share the instance fields: the heights, the Random, and the running minimum and maximum that
 * setHeight keeps for the final mapping. An instance therefore handles one computation at a time.
 */
package net.elvolin.server.worldgen.procedural.noise;

import java.util.Random;

import org.json.JSONObject;

public class DiamondSquare implements INoiseGen {
	private int size;
	private float minHeight;
	private float maxHeight;
	
	private Random r;
	private float[] heights;
	
	public DiamondSquare() {
	}

	@Override
	public float[] computeNoise(Random r,long seed,JSONObject proceduralConfiguration,int size,JSONObject args) {
		int featureSize = args.getInt("featureSize");
		float scale = (float)args.getDouble("scale");
		float lowerBound = (float)args.getDouble("lowerBound");
		float upperBound = (float)args.getDouble("upperBound");

		this.r = r;
		this.size = size;
		this.heights = new float[this.size * this.size];
		// Reset on every call so the mapping uses only this run's range; setHeight widens them
		// with each value it writes.
		this.minHeight = Float.MAX_VALUE;
		this.maxHeight = -Float.MAX_VALUE;
		
		float[] noiseArr = new float[this.heights.length];
		
		for(int y=0;y<this.size;y+=featureSize) {
			for(int x=0;x<this.size;x+=featureSize) {
				this.setHeight(x,y,this.nextOffset(1));
			}
		}
		
		int halfFeatureSize;
		float offset;
		
		// With a featureSize of 8 the passes use half sizes 4, 2 and 1, and the loop ends once
		// featureSize reaches 1.
		while(featureSize > 1) {
			halfFeatureSize = featureSize / 2;
			
			for(int y=halfFeatureSize;y<(this.size + halfFeatureSize);y+=featureSize){
				for(int x=halfFeatureSize;x<(this.size + halfFeatureSize);x+=featureSize){
					offset = this.nextOffset(scale);
					this.setHeight(x,y,offset + ((this.heightAt(x - halfFeatureSize,y - halfFeatureSize) +
														 this.heightAt(x + halfFeatureSize,y - halfFeatureSize) +
														 this.heightAt(x - halfFeatureSize,y + halfFeatureSize) +
														 this.heightAt(x + halfFeatureSize,y + halfFeatureSize)) / 4));
				}
			}
			
			// For each square, fills the midpoint of its top edge and its left edge; the wrap in
			// heightAt supplies the neighbours past the grid border.
			for(int y=0;y<this.size;y+=featureSize) {
				for(int x=0;x<this.size;x+=featureSize) {
					this.setEdgeHeight(x + halfFeatureSize,y,featureSize,this.nextOffset(scale));
					this.setEdgeHeight(x,y + halfFeatureSize,featureSize,this.nextOffset(scale));
				}
			}
			
			featureSize /= 2;
			scale /= 2;
		}
		
		float localHeightRange = this.maxHeight - this.minHeight;
		float minHeightRef = -this.minHeight;
		float normalized;
		
		for(int i=0;i<this.heights.length;i++) {
			// This maps the heights to 0..1. For example, min -2 and max 6 give h = 2 a value of
			// 0.5, and min 1 and max 3 give h = 2 the same.
			normalized = (this.heights[i] + minHeightRef) / localHeightRange;
			
			// The lower test runs first. A value can only be forced to 0 or to 1, not both, as
			// long as lowerBound does not exceed upperBound.
			if(normalized < lowerBound) {
				normalized = 0;
			}
			
			if(normalized > upperBound) {
				normalized = 1;
			}
			
			noiseArr[i] = normalized;
		}
		
		return noiseArr;
	}
	
	/**
	 * Returns a value uniform in [-amount, amount): nextDouble gives [0,1), times 2 minus 1 gives
	 * [-1,1).
	 */
	private float nextOffset(float amount) {
		return (float)(((this.r.nextDouble() * 2.0) - 1.0) * amount);
	}
	
	/**
	 * Coordinates wrap by masking with size-1, which acts as a modulo when size is a power of two.
	 * For size 8, x = -2 maps to 6 and x = 9 maps to 1.
	 */
	private float heightAt(int x,int y) {
		return this.heights[(x & (this.size - 1)) + ((y & (this.size - 1)) * this.size)];
	}

	private void setHeight(int x,int y,float h) {
		if(this.minHeight > h) {
			this.minHeight = h;
		}
		
		if(this.maxHeight < h) {
			this.maxHeight = h;
		}
		
		this.heights[(x & (this.size - 1)) + ((y & (this.size - 1)) * this.size)] = h;
	}

	private void setEdgeHeight(int x,int y,int featureSize,float offset) {
		int halfSize = (featureSize / 2);
		this.setHeight(x,y,(offset + ((this.heightAt(x - halfSize,y) +
											 this.heightAt(x + halfSize,y) +
											 this.heightAt(x,y - halfSize) +
											 this.heightAt(x,y + halfSize)) / 4)));
	}
}
