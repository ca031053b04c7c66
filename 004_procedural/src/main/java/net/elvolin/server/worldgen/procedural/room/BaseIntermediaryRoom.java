package net.elvolin.server.worldgen.procedural.room;

import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.elvolin.math.Point;
import net.elvolin.math.Rect;
import net.elvolin.state.State;
import net.elvolin.state.item.Item;
import net.elvolin.world.instance.Instance;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Configured intermediary room: used for rooms whose intensity reaches its threshold. Its args
 * give "intensityThreshold" (default 0), "items" (item ids) and "npcs" (NPC ids); the items are
 * placed and the NPCs spawned at the room's centre.
 */
public class BaseIntermediaryRoom {
    private double intensityThreshold;
    private JSONArray items;
    private JSONArray npcs;

    public BaseIntermediaryRoom(JSONObject args) {
        this.intensityThreshold = args.optDouble("intensityThreshold", 0);
        this.items = args.optJSONArray("items") == null ? new JSONArray() : args.getJSONArray("items");
        this.npcs = args.optJSONArray("npcs") == null ? new JSONArray() : args.getJSONArray("npcs");
    }

    public double getIntensityThreshold() {
        return intensityThreshold;
    }

    /**
     * Each item stands with its grounding point on the centre, as the goal item does.
     */
    public void placeItems(Instance instance, IDungeon dungeon, Room room, Rect location, int width, int wallThickness) {
        for (int i = 0; i < items.length(); i++) {
            Item item = State.instance().getWorld().getItemDefinitions().getItemDef(items.getString(i));

            instance.getPlaceableItemCache().newPlaceableItemReference(item, centre(location).sub(item.getGroundingPoint()));
        }
    }

    public void spawnNPCs(Instance instance, IDungeon dungeon, Room room, Rect location, int width, int wallThickness) {
        for (int i = 0; i < npcs.length(); i++) {
            instance.getNpcCache().newNpc(npcs.getString(i)).setLocation(centre(location));
        }
    }

    private static Point centre(Rect location) {
        return new Point(location.getX() + (location.getW() / 2), location.getY() + (location.getH() / 2));
    }
}
