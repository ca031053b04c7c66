/*
 * A puzzle built from a JSON definition through its base class; its per-tick update does nothing.
 */
package net.elvolin.server.worldgen.procedural.instance.tile.puzzle.bubbleSort;

import net.elvolin.server.worldgen.procedural.instance.tile.puzzle.BasePuzzle;

import org.json.JSONObject;

public class BubbleSortPuzzle extends BasePuzzle {

    public BubbleSortPuzzle(JSONObject puzzleDef) {
        super(puzzleDef);
    }

    @Override
    public void update(long delta) {
    }
}
