// Stand-in for the engine's DefaultManifestationHandler: it reads the current state's "impassable" flags; it is not the engine's code.
package net.elvolin.state.item.manifestation;

import net.elvolin.math.Dimension;
import net.elvolin.state.item.PlaceableItemInstance;

import org.json.JSONArray;

public class DefaultManifestationHandler implements IManifestationHandler {
    public DefaultManifestationHandler() {
    }

    /** Width times height flags of the current state's "impassable" array. */
    public int[] getImpassable(PlaceableItemInstance placeableItemInstance) {
        Dimension d = new Dimension(placeableItemInstance.getItemDef().getProps().getJSONObject("dimensions"));
        JSONArray a = placeableItemInstance.getCurrentStateDefinition().getJSONArray("impassable");
        int[] impassable = new int[d.getW() * d.getH()];

        for (int i = 0; i < impassable.length; i++) {
            impassable[i] = a.getInt(i);
        }

        return impassable;
    }
}
