/*
 * Signals every result true only while all triggers are on, and false otherwise; with no triggers
 * the flag stays true.
 */
package net.elvolin.server.worldgen.procedural.instance.tile.puzzle;

import net.elvolin.state.item.IPlaceableItemInstanceStateChangeListener;
import net.elvolin.state.item.PlaceableItemInstance;

import org.json.JSONObject;

public class SimpleSwitchPuzzle extends BaseIndexedPuzzle implements IPlaceableItemInstanceStateChangeListener {
	public SimpleSwitchPuzzle(JSONObject json) {
		super(json);
	}
	
	@Override
	public void inspectTriggers(PlaceableItemInstance trigger) {
		boolean triggered = true;
		
		for(Trigger t : listTriggers()) {
			if(!t.triggered()) {
				triggered = false;
				break;
			}
		}
		
		// Each result gets the same flag, along with the trigger whose change caused the check.
		for(Result result : listResults()) {
			result.trigger(triggered,trigger);
		}
	}
}
