/*
 * Assigns random codes to trigger combinations and to results, then fires the result whose code
 * matches the current combination. init builds both tables from the world generator's random
 * source. inspectTriggers reads the triggers as a bit value, maps it through triggerMapping and
 * searches resultMapping for that code.
 */
package net.elvolin.server.worldgen.procedural.instance.tile.puzzle;

import java.util.Random;

import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.state.item.IPlaceableItemInstanceStateChangeListener;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;

public class BinaryIndexedPuzzle extends BaseIndexedPuzzle implements IPlaceableItemInstanceStateChangeListener {
	private int[] triggerMapping;
	private int[] resultMapping;
	
	public BinaryIndexedPuzzle(JSONObject json) {
		super(json);
	}
	
	@Override
	public void init(
		int           roomId,
		Instance      instance
	) {
		super.init(roomId,instance);
		
		Random r = WorldGenerator.getRandom();
		
		int i = 1; // skip 0
		int j;
		boolean okay;
		
		// There is one entry per combination of triggers, so 3 triggers give 8 entries; index 0
		// keeps code 0.
		triggerMapping = new int[1<<listTriggers().size()];
		triggerMapping[0] = 0;
		
		while(i < triggerMapping.length) {
			okay = true;
			// A draw of 0 always collides with entry 0, so the table ends up a shuffle of 1 to
			// length-1 with 0 fixed in place.
			j = r.nextInt(triggerMapping.length);
			
			/*
			 * Search for collisions
			 */
			for(int k = 0;k<i;k++) {				
				if(j == this.triggerMapping[k]) {
					okay = false;
					break;
				}
			}
			
			if(okay) {
				this.triggerMapping[i++] = j;	
			}
		}
		
		i = 0;
		
		// Each result gets a distinct code in the same range except 0, the code of every trigger
		// off, so there must be fewer results than trigger combinations.
		resultMapping = new int[listResults().size()];
		
		while(i < resultMapping.length) {
			okay = true;
			j = 1 + r.nextInt(triggerMapping.length - 1);
			
			/*
			 * Search for collisions
			 */
			for(int k = 0;k<i;k++) {				
				if(j == resultMapping[k]) {
					okay = false;
					break;
				}
			}
			
			if(okay) {
				resultMapping[i++] = j;
			}
		}
	}
	
	@Override
	public void inspectTriggers(PlaceableItemInstance trigger) {
		int trig = triggersAsBitwiseValue();
		
		int matchedIndex = -1;
		
		// With all triggers off, trig is 0 and maps to 0, which no result code holds, so
		// matchedIndex stays -1.
		trig = triggerMapping[trig];
		
		for(int i=0;i<resultMapping.length;i++) {
			if(resultMapping[i] == trig) {
				matchedIndex = i;
			}
		}
		
		// Each result is told whether its resultIndex equals the matched index, along with the
		// trigger whose change caused the check.
		for(Result result : listResults()) {
			result.trigger(result.resultIndex == matchedIndex,trigger);
		}
	}
}
