// Stand-in for the engine's IManifestationHandler: the impassable-footprint contract; it is not the engine's code.
package net.elvolin.state.item.manifestation;

import net.elvolin.state.item.PlaceableItemInstance;

public interface IManifestationHandler {
    int[] getImpassable(PlaceableItemInstance placeableItemInstance);
}
