// Stand-in for the engine's WorldIdNotSetException: no world id is set; it is not the engine's code.
package net.elvolin.server.worldgen.ex;

public class WorldIdNotSetException extends Exception {
}
