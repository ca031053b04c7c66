package net.elvolin.world.defaults.character.modifier;

import net.elvolin.state.character.Character;
import net.elvolin.state.character.modifier.BaseModifier;
import net.elvolin.state.character.stats.ICharacterStats;
import net.elvolin.world.defaults.character.modifier.ex.AlreadyUndeadException;

import org.json.JSONObject;

/**
 * Marks the character undead while active and clears the flag on expiry.
 */
public class TurnUndeadModifier extends BaseModifier {

	public TurnUndeadModifier(ICharacterStats characterStats, JSONObject props, boolean isNew) {
		super(characterStats, props, isNew);

		// Only a new modifier on an already undead character throws. A restored one finds the flag
		// it set itself and sets it again.
		if(isNew) {
			if(characterStats.getCharacter().isUndead()) {
				throw new AlreadyUndeadException();
			}
		}

		getCharacterStats().getCharacter().setUndead(true);
	}

	@Override
	public boolean reapply(double magnitude, Character killer) {
		// On an undead character, reapply returns false and skips super.reapply.
		if(getCharacterStats().getCharacter().isUndead()) {
			return false;
		}else {
			getCharacterStats().getCharacter().setUndead(true);

			return super.reapply(magnitude, killer);
		}
	}

	@Override
	public void expire() {
		super.expire();

		// The flag is cleared regardless of whether the character was undead before this modifier.
		getCharacterStats().getCharacter().setUndead(false);
	}
}
