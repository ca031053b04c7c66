package net.elvolin.server.worldgen.procedural.instance.tile.puzzle;

import java.util.ArrayList;
import java.util.List;

import net.elvolin.state.item.IPlaceableItemInstanceStateChangeListener;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;

/**
 * A puzzle with ordered triggers and results; bit i of triggersAsBitwiseValue() is trigger i.
 */
public abstract class BaseIndexedPuzzle extends BasePuzzle implements IPlaceableItemInstanceStateChangeListener {
    private List<Trigger> triggers = new ArrayList<Trigger>();
    private List<Result> results = new ArrayList<Result>();

    public BaseIndexedPuzzle(JSONObject json) {
        super(json);
    }

    @Override
    public void init(int roomId, Instance instance) {
        super.init(roomId, instance);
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

    public PlaceableItemInstance getPuzzleDisplay(PlaceableItemCache cache) {
        return null;
    }

    public abstract void inspectTriggers(PlaceableItemInstance trigger);

    public static class Trigger {
        protected PlaceableItemInstance placeable;

        public Trigger(PlaceableItemInstance placeable) {
            this.placeable = placeable;
        }

        public boolean triggered() {
            return false;
        }
    }

    public static class Result {
        public int resultIndex;
        protected PlaceableItemInstance placeable;

        public Result(int resultIndex, PlaceableItemInstance placeable) {
            this.resultIndex = resultIndex;
            this.placeable = placeable;
        }

        public void trigger(boolean on, PlaceableItemInstance cause) {
        }
    }
}
