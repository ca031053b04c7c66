package net.elvolin.server.worldgen.procedural.noise;

import java.util.Random;

import org.json.JSONObject;

/**
 * Heights wrap at the grid edges through the size - 1 mask, so size must be a power of two.
 * featureSize should be one too, so that halving ends at 1.
 */
public class DiamondSquare implements INoiseGen {
	private int size;
	private float minHeight;
	private float maxHeight;
	
	private Random r;
	private float[] heights;
	
	public DiamondSquare() {
	}

	@Override
	public float[] computeNoise(Random r,long seed,JSONObject proceduralConfiguration,int size,JSONObject noise) {
		int featureSize = noise.getInt("featureSize");
		float scale = (float)noise.getDouble("scale");
		float lowerBound = (float)noise.getDouble("lowerBound");
		float upperBound = (float)noise.getDouble("upperBound");

		this.r = r;
		this.size = size;
		this.heights = new float[this.size * this.size];
		this.minHeight = Float.MAX_VALUE;
		// setHeight tracks these extremes, and the final pass uses them to normalize the heights.
		this.maxHeight = -Float.MAX_VALUE;
		
		float[] noiseArr = new float[this.heights.length];
		
		// Seed points every featureSize cells get offsets in [-1, 1). Later passes fill the gaps
		// between them.
		for(int y=0;y<this.size;y+=featureSize) {
			for(int x=0;x<this.size;x+=featureSize) {
				this.setHeight(x,y,this.nextOffset(1));
			}
		}
		
		float _scale = scale;
		int _featureSize = featureSize;
		int _half_feature_size;
		float _nextOffset;
		
		// Each pass sets square centres from their four corners, then edge midpoints from their
		// four neighbours. It then halves both the spacing and the offset amplitude, so finer
		// detail varies less.
		while(_featureSize > 1) {
			_half_feature_size = _featureSize / 2;
			
			// Bounds run to size + half so that every centre below size is visited. Neighbour
			// lookups past the edge wrap around.
			for(int y=_half_feature_size;y<(this.size + _half_feature_size);y+=_featureSize){
				for(int x=_half_feature_size;x<(this.size + _half_feature_size);x+=_featureSize){
					_nextOffset = this.nextOffset(_scale);
					int _x = x;
					int _y = y;
					int _feature_size = _featureSize;
					int _half_feature_size_2 = _feature_size / 2;
					this.setHeight(_x,_y,_nextOffset + ((this.heightAt(_x - _half_feature_size_2,_y - _half_feature_size_2) +
														 this.heightAt(_x + _half_feature_size_2,_y - _half_feature_size_2) +
														 this.heightAt(_x - _half_feature_size_2,_y + _half_feature_size_2) +
														 this.heightAt(_x + _half_feature_size_2,_y + _half_feature_size_2)) / 4));
				}
			}
			
			for(int y=0;y<this.size;y+=_featureSize) {
				for(int x=0;x<this.size;x+=_featureSize) {
					this.setEdgeHeight(x + _half_feature_size,y,_featureSize,this.nextOffset(_scale));
					this.setEdgeHeight(x,y + _half_feature_size,_featureSize,this.nextOffset(_scale));
				}
			}
			
			_featureSize /= 2;
			_scale /= 2;
		}
		
		float localHeightRange = this.maxHeight - this.minHeight;
		float minHeightRef = -this.minHeight;
		float localRef;
		
		for(int i=0;i<this.heights.length;i++) {
			// This maps the heights to 0..1. For example, min -2 and max 6 give h = 2 a value of
			// 0.5, and min 1 and max 3 give h = 2 the same.
			localRef = (this.heights[i] + minHeightRef) / localHeightRange;
			
			// Values outside the bounds snap to 0 or 1, which flattens the low and high ends.
			if(localRef < lowerBound) {
				localRef = 0;
			}
			
			if(localRef > upperBound) {
				localRef = 1;
			}
			
			noiseArr[i] = localRef;
		}
		
		return noiseArr;
	}
	
	private float nextOffset(float amount) {
		// Uniform in [-amount, amount).
		return (float)(((this.r.nextDouble() * 2.0) - 1.0) * amount);
	}
	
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

	private void setEdgeHeight(int x,int y,int featureSize,float nextFloatAry) {
		int halfSize = (featureSize / 2);
		this.setHeight(x,y,(nextFloatAry + ((this.heightAt(x - halfSize,y) +
											 this.heightAt(x + halfSize,y) +
											 this.heightAt(x,y - halfSize) +
											 this.heightAt(x,y + halfSize)) / 4)));
	}
}
