// Stand-in for the engine's Command: the base of every command, handing out response buffers; it is not the engine's code.
package net.elvolin.command;

import java.io.ByteArrayOutputStream;

import net.elvolin.state.character.Character;

public abstract class Command {
    public Command() {
    }

    public abstract String getCommandId();

    public abstract String getName();

    public abstract String getDescription();

    public abstract boolean hasClientSide();

    public abstract int getCommandLength();

    public abstract void handle(CommandRequest request);

    public abstract void handle(CommandProperties properties);

    protected Command.Response initializeInternalResponse() {
        return new Response();
    }

    protected Command.Response initializeResponse() {
        return new Response();
    }

    protected boolean canPerformAction(Character c) {
        return c != null && !c.isDead();
    }

    public long getCommandCompletionThreshold() {
        return 0;
    }

    public static class Response {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        public ResponseOut out = new ResponseOut(buffer);

        public int length() {
            return buffer.size();
        }

        public byte[] bytes() {
            return buffer.toByteArray();
        }
    }
}
