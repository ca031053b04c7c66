/*
 * Reads which cells of a placed bollard block movement, taking them from the "impassable" array
 * stored under the item's current state in its definition, so the mask follows the state. The mask
 * length comes from the definition's "dimensions" as width times height. Two further methods test
 * whether the current state is one of five colour states ending in "Down", or one of five ending
 * in "Up".
 */
package net.elvolin.server.worldgen.procedural.item.manifestation;

import java.util.Arrays;

import net.elvolin.math.Dimension;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.state.item.manifestation.IManifestationHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class BollardManifestationHandler implements IManifestationHandler {
	public int[] getImpassable(PlaceableItemInstance placeableItemInstance) {
		Dimension dimension=new Dimension(placeableItemInstance.getItemDef().getProps().getJSONObject("dimensions"));

		JSONArray  impassableJSON;
		// The org.json get methods used here throw JSONException if "states" or the entry for the
		// current state is absent.
		JSONObject currentStateProps=placeableItemInstance.getItemDef().getProps().getJSONObject("states").getJSONObject(placeableItemInstance.getCurrentState());

		impassableJSON=currentStateProps.getJSONArray("impassable");

		// One entry per footprint cell: a 3 by 2 bollard yields six entries.
		int[] impassable=new int[dimension.getW()*dimension.getH()];

		Arrays.fill(impassable, 0);

		// Only the first W*H values are read, so extra JSON values are ignored and a shorter array
		// makes getInt throw JSONException.
		for(int i=0; i<impassable.length; i++) {
			impassable[i]=impassableJSON.getInt(i);
		}
		
		return impassable;
	}

	public void bollardUp(PlaceableItemInstance placeableItemInstance) {
		if(
			"whiteDown".equals(placeableItemInstance.getCurrentState())
			||
			"blackDown".equals(placeableItemInstance.getCurrentState())
			||
			"redDown".equals(placeableItemInstance.getCurrentState())
			||
			"greenDown".equals(placeableItemInstance.getCurrentState())
			||
			"blueDown".equals(placeableItemInstance.getCurrentState())
		) {
		}
	}

	public void bollardDown(PlaceableItemInstance placeableItemInstance) {
		if(
			"whiteUp".equals(placeableItemInstance.getCurrentState())
			||
			"blackUp".equals(placeableItemInstance.getCurrentState())
			||
			"redUp".equals(placeableItemInstance.getCurrentState())
			||
			"greenUp".equals(placeableItemInstance.getCurrentState())
			||
			"blueUp".equals(placeableItemInstance.getCurrentState())
		) {
		}
	}
}
