// Stand-in for the engine's ICharacterResourceChangeDelegate: told of a character's resource changes; it is not the engine's code.
package net.elvolin.state.character.stats;

import net.elvolin.state.character.Character;

public interface ICharacterResourceChangeDelegate {
    void handleModifierApplyEvent(String modifier, Character applier);

    void handleAdvancementChangeEvent(int mode, String advancement);

    void handleHealthChangeEvent(int type, int mode, Object info, int amount, int excess);

    void handleStaminaChangeEvent(int type, int mode, Object info, int amount, int excess);
}
