// Stand-in for the engine's game loop: it keeps every queued request and passes it to the registered command with that id, one request at a time; it is not the engine's code.
package net.elvolin.state;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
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
    private final Deque<Map.Entry<String, CommandProperties>> pending = new ArrayDeque<Map.Entry<String, CommandProperties>>();
    private boolean dispatching;

    public void registerCommand(Command command) {
        commands.put(command.getCommandId(), command);
    }

    /** A request queued while another is handled waits until that one has finished. */
    public void addIncomingRequest(String commandId, CommandProperties props) throws CommandNotSupportedException, IsNotServerInvokedCommand {
        Map.Entry<String, CommandProperties> request = new AbstractMap.SimpleEntry<String, CommandProperties>(commandId, props);

        requests.add(request);
        pending.add(request);

        if (dispatching) {
            return;
        }

        dispatching = true;

        try {
            while (!pending.isEmpty()) {
                Map.Entry<String, CommandProperties> next = pending.poll();
                Command command = commands.get(next.getKey());

                if (command != null) {
                    command.handle(next.getValue());
                }
            }
        } finally {
            pending.clear();
            dispatching = false;
        }
    }
}
