// Stand-in for the engine's IDirectionalMovement: key-driven movement of a character; it is not the engine's code.
package net.elvolin.state.character.movement;

import net.elvolin.state.character.Character;

public interface IDirectionalMovement {
    void setCharacter(Character character);

    Character getCharacter();

    boolean isDirectionallyMoving();

    void directionalMovementInitiated(int direction);

    void directionalMovementCanceled(int direction);

    void cancelAllDirectionalMovement();

    void handleDirectionalMovement(long elapsedMillis);

    byte findOrientation();
}
