// Stand-in for the engine's IParameterFilter: a console parameter filter; it is not the engine's code.
package net.elvolin.command.core.console.parameters;

import net.elvolin.command.CommandProperties;
import net.elvolin.state.character.Character;

public interface IParameterFilter {
    String getName();

    String getDescription();

    String getMatch();

    String getHRMatch();

    boolean hasClientSide();

    /** The typed console text with this filter's matches replaced. */
    String postProcess(String command, Character character, CommandProperties properties);
}
