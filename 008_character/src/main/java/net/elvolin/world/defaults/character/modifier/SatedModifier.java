/*
 * Marker modifier with no behaviour beyond BaseModifier, to which its constructor passes every
 * argument unchanged.
 */
package net.elvolin.world.defaults.character.modifier;

import net.elvolin.state.character.modifier.BaseModifier;
import net.elvolin.state.character.stats.ICharacterStats;

import org.json.JSONObject;

public class SatedModifier extends BaseModifier {

	public SatedModifier(ICharacterStats characterStats, JSONObject props, boolean isNew) {
		super(characterStats,props,isNew);
	}

}
