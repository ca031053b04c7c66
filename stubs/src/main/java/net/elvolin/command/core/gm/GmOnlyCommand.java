// Stand-in for the engine's GmOnlyCommand: passes a request to handleAsGm only when it comes from a GM; it is not the engine's code.
package net.elvolin.command.core.gm;

import net.elvolin.command.Command;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.state.State;

public abstract class GmOnlyCommand extends Command {
    public GmOnlyCommand() {
    }

    public abstract void handleAsGm(CommandRequest request);

    /**
     * Requests from accounts that are not GMs are ignored.
     */
    public void handle(CommandRequest request) {
        if (State.instance().isGm(request.getOrigin().getAccount().getAccountName())) {
            handleAsGm(request);
        }
    }

    public void handle(CommandProperties properties) {
    }
}
