package net.elvolin.server.worldgen.procedural.room;

import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.elvolin.math.Rect;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;

/**
 * Configured intermediary room: used for rooms whose intensity reaches its threshold. This base
 * room places no items and spawns no NPCs.
 */
public class BaseIntermediaryRoom {
    private double intensityThreshold;

    public BaseIntermediaryRoom(JSONObject args) {
        this.intensityThreshold = args.optDouble("intensityThreshold", 0);
    }

    public double getIntensityThreshold() {
        return intensityThreshold;
    }

    public void placeItems(Instance instance, IDungeon dungeon, Room room, Rect location, int width, int wallThickness) {
    }

    public void spawnNPCs(Instance instance, IDungeon dungeon, Room room, Rect location, int width, int wallThickness) {
    }
}
