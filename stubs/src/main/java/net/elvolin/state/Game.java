// Stand-in for the engine's game loop: it keeps every queued request and passes it to the registered command with that id; it is not the engine's code.
package net.elvolin.state;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elvolin.command.Command;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.ex.CommandNotSupportedException;
import net.elvolin.command.ex.IsNotServerInvokedCommand;

public class Game {
    /** Every request queued through addIncomingRequest, in order. */
    public final List<Map.Entry<String, CommandProperties>> requests = new ArrayList<Map.Entry<String, CommandProperties>>();

    private final Map<String, Command> commands = new HashMap<String, Command>();

    public void registerCommand(Command command) {
        commands.put(command.getCommandId(), command);
    }

    public void addIncomingRequest(String commandId, CommandProperties props) throws CommandNotSupportedException, IsNotServerInvokedCommand {
        requests.add(new AbstractMap.SimpleEntry<String, CommandProperties>(commandId, props));

        Command command = commands.get(commandId);

        if (command != null) {
            command.handle(props);
        }
    }
}
