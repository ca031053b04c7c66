// Stand-in for the engine's GmOnlyConsoleFiredCommand: reads the typed argument from the request and hands it to handleAsGm, which checks the GM itself; it is not the engine's code.
package net.elvolin.command.core.console.gm;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.console.ConsoleFiredCommand;

public abstract class GmOnlyConsoleFiredCommand extends ConsoleFiredCommand {
    public GmOnlyConsoleFiredCommand() {
    }

    public abstract void handleAsGm(CommandRequest req, String argument);

    public void handleAsPlayer(CommandRequest req, String argument) {
    }

    /**
     * The request bytes are the UTF-8 argument typed after the op code.
     */
    public void handle(CommandRequest request) {
        ByteArrayOutputStream argument = new ByteArrayOutputStream();
        int b;

        while ((b = request.getData().read()) != -1) {
            argument.write(b);
        }

        String arg = new String(argument.toByteArray(), StandardCharsets.UTF_8);

        handleAsGm(request, arg);
    }

    public void handle(CommandProperties properties) {
    }
}
