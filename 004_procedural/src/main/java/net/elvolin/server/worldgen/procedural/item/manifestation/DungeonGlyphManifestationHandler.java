/*
 * Gives glyph items the impassable-cell logic of DefaultManifestationHandler unchanged, overriding
 * getImpassable only to delegate to it.
 */
package net.elvolin.server.worldgen.procedural.item.manifestation;

import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.state.item.manifestation.DefaultManifestationHandler;
import net.elvolin.state.item.manifestation.IManifestationHandler;

public class DungeonGlyphManifestationHandler extends DefaultManifestationHandler implements IManifestationHandler {
	public int[] getImpassable(PlaceableItemInstance placeableItemInstance) {
		return super.getImpassable(placeableItemInstance);
	}
}
