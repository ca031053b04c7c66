// Stand-in for the engine's Chunk: a square block of terrain tiles with an id; it is not the engine's code.
package net.elvolin.world.terrain;

public class Chunk {
    private final int id;

    Chunk(int id) {
        this.id = id;
    }

    public void recomputeImpassabilityFlags() {
    }

    public int getId() {
        return id;
    }
}
