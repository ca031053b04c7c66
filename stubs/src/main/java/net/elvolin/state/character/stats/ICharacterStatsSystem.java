// Stand-in for the engine's ICharacterStatsSystem: names the character stats class; it is not the engine's code.
package net.elvolin.state.character.stats;

public interface ICharacterStatsSystem {
    String getCharacterStatsImpl();
}
