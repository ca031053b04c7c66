// Stand-in for the engine's Compendium: a named set of codices by id; it is not the engine's code.
package net.elvolin.state.compendium;

import java.util.HashMap;
import java.util.Map;

public class Compendium {
    private final String name;
    private final Map<String, Codex> codices = new HashMap<String, Codex>();

    public Compendium(String name) {
        this.name = name;
    }

    public Codex getCodex(String id) {
        return codices.get(id);
    }

    public void addCodex(String id, Codex codex) {
        codices.put(id, codex);
    }

    public String getName() {
        return name;
    }
}
