package net.elvolin.server.worldgen.procedural.post;

import java.util.Random;

import org.json.JSONObject;

/**
 * Loaded by name with a no-arg constructor; changes the half-size noise grid in place. args may be
 * null.
 */
public interface IPostProcessor {
    void process(float[] noise, int size, Random r, JSONObject args);
}
