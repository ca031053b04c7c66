// Stand-in for the engine's console interpreter: it holds the console commands and parameter filters a host registers and routes a typed line to its command; it is not the engine's code.
package net.elvolin.command.core.console;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.elvolin.command.Command;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.console.parameters.IParameterFilter;
import net.elvolin.command.ex.CommandNotSupportedException;
import net.elvolin.net.Connection;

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

    /**
     * Hands the text after the op code (UTF-8, "" when none) to the command whose op code alias or
     * one of whose aliases is the line's first word, as a request from origin.
     */
    public void interpret(Connection origin, String line) throws CommandNotSupportedException {
        String[] parts = line.trim().split(" ", 2);
        ConsoleFiredCommand command = commands.get(parts[0]);

        for (ConsoleFiredCommand c : commands.values()) {
            if (command == null && c.getConsoleOpCodeAliases() != null && Arrays.asList(c.getConsoleOpCodeAliases()).contains(parts[0])) {
                command = c;
            }
        }

        if (command == null) {
            throw new CommandNotSupportedException(parts[0]);
        }

        command.handle(new CommandRequest(origin, (parts.length > 1 ? parts[1].trim() : "").getBytes(StandardCharsets.UTF_8)));
    }
}
