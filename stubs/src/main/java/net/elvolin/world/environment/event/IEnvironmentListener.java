// Stand-in for the engine's IEnvironmentListener: the environment event callback; it is not the engine's code.
package net.elvolin.world.environment.event;

public interface IEnvironmentListener {
    String getType();

    String getId();

    void environmentEventOccurred(Object... properties);
}
