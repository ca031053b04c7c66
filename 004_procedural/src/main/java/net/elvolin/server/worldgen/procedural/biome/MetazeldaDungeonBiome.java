package net.elvolin.server.worldgen.procedural.biome;

/**
 * Anchor class: DefaultRoomGenerator loads the intermediary-room classes through its class loader.
 */
public class MetazeldaDungeonBiome {
}
