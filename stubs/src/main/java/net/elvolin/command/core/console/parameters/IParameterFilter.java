// Stand-in for the engine's IParameterFilter: a console parameter filter; it is not the engine's code.
package net.elvolin.command.core.console.parameters;

public interface IParameterFilter {
    String getName();

    String getDescription();

    String getMatch();

    String getHRMatch();

    boolean hasClientSide();
}
