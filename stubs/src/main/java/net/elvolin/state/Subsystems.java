// Stand-in for the engine's subsystem registry: it holds the environment subsystem a host sets; it is not the engine's code.
package net.elvolin.state;

import net.elvolin.world.environment.IEnvironment;

public class Subsystems {
    private IEnvironment environment;

    public IEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(IEnvironment environment) {
        this.environment = environment;
    }
}
