// Stand-in for the engine's codex entry of the compendium: it holds its name; it is not the engine's code.
package net.elvolin.state.compendium;

public class Codex {
    private final String name;

    public Codex(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
