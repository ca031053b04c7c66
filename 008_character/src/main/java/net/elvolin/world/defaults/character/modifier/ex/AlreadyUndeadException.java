package net.elvolin.world.defaults.character.modifier.ex;

/**
 * Thrown by TurnUndeadModifier's constructor when the character is already undead. Unchecked,
 * because that constructor declares nothing.
 */
public class AlreadyUndeadException extends RuntimeException {
    public AlreadyUndeadException() {
    }
}
