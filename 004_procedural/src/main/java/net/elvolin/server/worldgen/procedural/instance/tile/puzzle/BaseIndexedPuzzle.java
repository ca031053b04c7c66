package net.elvolin.server.worldgen.procedural.instance.tile.puzzle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.elvolin.server.worldgen.procedural.instance.tile.TileBasedDungeonHelper;
import net.elvolin.server.worldgen.procedural.instance.tile.puzzle.command.PuzzleStateUpdateCommand;
import net.elvolin.server.worldgen.procedural.instance.tile.puzzle.link.Door;
import net.elvolin.server.worldgen.procedural.instance.tile.room.TileBasedRoom;
import net.elvolin.state.item.IPlaceableItemInstanceStateChangeListener;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;

/**
 * A puzzle with ordered triggers and results; bit i of triggersAsBitwiseValue() is trigger i.
 * The room's placeables tagged with this puzzle's id (userDefinedData "…puzzle.id") are its
 * triggers ("…puzzle.trigger": n), results ("…puzzle.result": n) and display ("…puzzle.display"),
 * ranked by n. An externally linkable puzzle also drives the gate named by its room's
 * externalPuzzleLink, as the last result.
 */
public abstract class BaseIndexedPuzzle extends BasePuzzle implements IPlaceableItemInstanceStateChangeListener {
    private static final String KEY = "net.elvolin.server.worldgen.procedural.";

    private List<Trigger> triggers = new ArrayList<Trigger>();
    private List<Result> results = new ArrayList<Result>();

    public BaseIndexedPuzzle(JSONObject json) {
        super(json);
    }

    @Override
    public void init(int roomId, Instance instance) {
        super.init(roomId, instance);

        TreeMap<Integer, PlaceableItemInstance> triggerRanks = new TreeMap<Integer, PlaceableItemInstance>();
        TreeMap<Integer, PlaceableItemInstance> resultRanks = new TreeMap<Integer, PlaceableItemInstance>();

        for (PlaceableItemInstance placeable : instance.getPlaceableItemCache().list()) {
            if (isMine(placeable)) {
                JSONObject data = placeable.getUserDefinedData();

                if (data.has(KEY + "puzzle.trigger")) {
                    triggerRanks.put(data.getInt(KEY + "puzzle.trigger"), placeable);
                } else if (data.has(KEY + "puzzle.result")) {
                    resultRanks.put(data.getInt(KEY + "puzzle.result"), placeable);
                }
            }
        }

        for (PlaceableItemInstance placeable : triggerRanks.values()) {
            triggers.add(new Trigger(placeable));
            placeable.addStateChangeListener(this);
        }

        for (PlaceableItemInstance placeable : resultRanks.values()) {
            results.add(new Result(results.size(), placeable));
        }

        PlaceableItemInstance gate = isExternallyLinkable() ? getLinkedGate() : null;

        if (gate != null) {
            results.add(new Result(results.size(), gate));
        }
    }

    /** The gate named by the own room's externalPuzzleLink {"type":"door","room":id,"door":code}, or null. */
    private PlaceableItemInstance getLinkedGate() {
        TileBasedRoom room = TileBasedDungeonHelper.getRoom(instance.getInstanceId(), roomId);
        JSONObject link = room == null || room.getMetadata() == null ? null : room.getMetadata().optJSONObject("externalPuzzleLink");

        if (link == null || !"door".equals(link.optString("type"))) {
            return null;
        }

        TileBasedRoom linked = TileBasedDungeonHelper.getRoom(instance.getInstanceId(), Door.getRoomIdFrom(link));

        return linked == null ? null : linked.getDoor(Door.getDoorFrom(link));
    }

    public List<Trigger> listTriggers() {
        return triggers;
    }

    public List<Result> listResults() {
        return results;
    }

    public int triggersAsBitwiseValue() {
        int value = 0;

        for (int i = 0; i < triggers.size(); i++) {
            if (triggers.get(i).triggered()) value |= 1 << i;
        }

        return value;
    }

    /** The first placeable of this puzzle tagged "…puzzle.display": true, or null. */
    public PlaceableItemInstance getPuzzleDisplay(PlaceableItemCache cache) {
        for (PlaceableItemInstance placeable : cache.list()) {
            if (isMine(placeable) && placeable.getUserDefinedData().optBoolean(KEY + "puzzle.display")) {
                return placeable;
            }
        }

        return null;
    }

    public abstract void inspectTriggers(PlaceableItemInstance trigger);

    /** One of the triggers (init listens to them only) changed state: evaluate, then tell the instance's players. */
    @Override
    public void stateChanged(PlaceableItemInstance trigger) {
        inspectTriggers(trigger);
        queueStateUpdate(PuzzleStateUpdateCommand.PUZZLE_STATE_MODE_UPDATED, null, new JSONObject().put("triggers", triggersAsBitwiseValue()));
    }

    private boolean isMine(PlaceableItemInstance placeable) {
        JSONObject data = placeable.getUserDefinedData();

        return data != null && data.optInt(KEY + "room.id", -1) == roomId && getId().equals(data.optString(KEY + "puzzle.id"));
    }

    public static class Trigger {
        protected PlaceableItemInstance placeable;

        public Trigger(PlaceableItemInstance placeable) {
            this.placeable = placeable;
        }

        /** A switch is triggered in its "on" state. */
        public boolean triggered() {
            return "on".equals(placeable.getCurrentState());
        }
    }

    public static class Result {
        public int resultIndex;
        protected PlaceableItemInstance placeable;

        public Result(int resultIndex, PlaceableItemInstance placeable) {
            this.resultIndex = resultIndex;
            this.placeable = placeable;
        }

        /** Opens (on) or closes its door or gate; the same state again changes nothing. */
        public void trigger(boolean on, PlaceableItemInstance cause) {
            placeable.setCurrentState(on ? "open" : "closed");
        }
    }
}
