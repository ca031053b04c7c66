// Stand-in for the engine's console interpreter: it holds the console commands and parameter filters a host registers; it is not the engine's code.
package net.elvolin.command.core.console;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.elvolin.command.Command;
import net.elvolin.command.core.console.parameters.IParameterFilter;
import net.elvolin.command.ex.CommandNotSupportedException;

public class Interpreter {
    private final Map<String, ConsoleFiredCommand> commands = new LinkedHashMap<String, ConsoleFiredCommand>();
    private final Map<String, IParameterFilter> filters = new LinkedHashMap<String, IParameterFilter>();

    /** Registers a command under its op code alias. */
    public void registerConsoleFiredCommand(ConsoleFiredCommand command) {
        commands.put(command.getConsoleOpCodeAlias(), command);
    }

    /** Registers a filter under its name. */
    public void registerConsoleParameterFilter(IParameterFilter filter) {
        filters.put(filter.getName(), filter);
    }

    public List<String> listConsoleFiredCommands() {
        return new ArrayList<String>(commands.keySet());
    }

    public Command getCommand(String name) throws CommandNotSupportedException {
        Command command = commands.get(name);

        if (command == null) {
            throw new CommandNotSupportedException(name);
        }

        return command;
    }

    public Collection<String> listConsoleParameterFilters() {
        return filters.keySet();
    }

    public IParameterFilter getConsoleParameterFilter(String name) {
        return filters.get(name);
    }
}
