package net.elvolin.server.worldgen.procedural.instance.tile;

import java.io.File;

import net.elvolin.world.instance.Instance;

/**
 * Room-definition files of the tile-based dungeons: listing, next free index and saving a quadrant
 * of the starter-tile instance.
 */
public class TileBasedDungeonHelper {
    public static File[] getRoomDefs() {
        return new File[0];
    }

    public static int getNextAvailableTileIndex() {
        return 0;
    }

    public static boolean saveTile(int quadrant, int index, Instance instance) {
        return false;
    }
}
