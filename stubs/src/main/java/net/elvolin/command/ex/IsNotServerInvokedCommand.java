// Stand-in for the engine's IsNotServerInvokedCommand: a queued command the server may not invoke; it is not the engine's code.
package net.elvolin.command.ex;

public class IsNotServerInvokedCommand extends Exception {
}
