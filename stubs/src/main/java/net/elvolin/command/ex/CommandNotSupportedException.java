// Stand-in for the engine's CommandNotSupportedException: no command answers an id or name; it is not the engine's code.
package net.elvolin.command.ex;

public class CommandNotSupportedException extends Exception {
    public CommandNotSupportedException(String message) {
        super(message);
    }
}
