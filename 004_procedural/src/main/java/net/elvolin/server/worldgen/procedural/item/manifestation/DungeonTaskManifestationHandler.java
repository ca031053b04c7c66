/*
 * Gives task items the impassable-cell logic of AnimatedManifestationHandler unchanged, overriding
 * getImpassable only to delegate to it.
 */
package net.elvolin.server.worldgen.procedural.item.manifestation;

import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.state.item.manifestation.AnimatedManifestationHandler;
import net.elvolin.state.item.manifestation.IManifestationHandler;

public class DungeonTaskManifestationHandler extends AnimatedManifestationHandler implements IManifestationHandler {
	public int[] getImpassable(PlaceableItemInstance placeableItemInstance) {
		return super.getImpassable(placeableItemInstance);
	}
}
