// Stand-in for the engine's InstanceSpawnException: an unchecked spawn failure; it is not the engine's code.
package net.elvolin.world.instance.spawner.ex;

public class InstanceSpawnException extends RuntimeException {
    public InstanceSpawnException() {
    }

    public InstanceSpawnException(Throwable cause) {
        super(cause);
    }
}
