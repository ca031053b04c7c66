/*
 * Builds a ladder's impassable-cell mask from the "impassable" integers of its current state in
 * the item definition, sized to the width times height of its footprint.
 */
package net.elvolin.server.worldgen.procedural.item.manifestation;

import java.util.Arrays;

import net.elvolin.math.Dimension;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.state.item.manifestation.IManifestationHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class DungeonLadderManifestationHandler implements IManifestationHandler {
	public int[] getImpassable(PlaceableItemInstance placeableItemInstance) {
		Dimension dimension=new Dimension(placeableItemInstance.getItemDef().getProps().getJSONObject("dimensions"));
		
		JSONArray  impassableJSON;
		JSONObject currentStateProps=placeableItemInstance.getItemDef().getProps().getJSONObject("states").getJSONObject(placeableItemInstance.getCurrentState());

		impassableJSON=currentStateProps.getJSONArray("impassable");

		int[] impassable=new int[dimension.getW()*dimension.getH()];

		Arrays.fill(impassable, 0);

		// A 1 by 3 ladder reads the first three values; any extra values are ignored, and too few
		// make getInt throw JSONException.
		for(int i=0; i<impassable.length; i++) {
			impassable[i]=impassableJSON.getInt(i);
		}
		
		return impassable;
	}
}
