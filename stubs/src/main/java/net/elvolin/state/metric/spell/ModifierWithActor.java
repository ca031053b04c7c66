// Stand-in for the engine's ModifierWithActor: it holds a modifier id and the character behind it; it is not the engine's code.
package net.elvolin.state.metric.spell;

import net.elvolin.state.character.Character;

public class ModifierWithActor {
    private final String modifier;
    private final Character actor;

    public ModifierWithActor(String modifier, Character actor) {
        this.modifier = modifier;
        this.actor = actor;
    }
}
