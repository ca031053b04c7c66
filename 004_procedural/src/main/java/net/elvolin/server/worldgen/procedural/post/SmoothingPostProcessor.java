package net.elvolin.server.worldgen.procedural.post;

import java.util.Random;

import net.elvolin.server.worldgen.procedural.ProceduralWorldGen;

import org.json.JSONObject;

/**
 * Runs ProceduralWorldGen.smooth over the grid args.passes times, once when args is null.
 */
public class SmoothingPostProcessor implements IPostProcessor {
    @Override
    public void process(float[] noise, int size, Random r, JSONObject args) {
        int passes = args == null ? 1 : args.getInt("passes");

        for (int i = 0; i < passes; i++) {
            ProceduralWorldGen.smooth(noise, size);
        }
    }
}
