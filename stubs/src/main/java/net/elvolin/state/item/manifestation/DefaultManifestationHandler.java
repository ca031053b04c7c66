// Stand-in for the engine's DefaultManifestationHandler: it reads the item's "impassable" flags; it is not the engine's code.
package net.elvolin.state.item.manifestation;

import net.elvolin.state.item.PlaceableItemInstance;

import org.json.JSONArray;

public class DefaultManifestationHandler implements IManifestationHandler {
    public DefaultManifestationHandler() {
    }

    public int[] getImpassable(PlaceableItemInstance placeableItemInstance) {
        JSONArray a = placeableItemInstance.getItemDef().getProps().optJSONArray("impassable");
        int[] impassable = new int[a == null ? 0 : a.length()];

        for (int i = 0; i < impassable.length; i++) {
            impassable[i] = a.getInt(i);
        }

        return impassable;
    }
}
