// Stand-in for the engine's IServerInvokedCommand: a marker for commands the server may queue; it is not the engine's code.
package net.elvolin.command.core;

public interface IServerInvokedCommand {
}
