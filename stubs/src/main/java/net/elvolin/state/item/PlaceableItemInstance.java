// Stand-in for the engine's PlaceableItemInstance: it holds a placed item's location, state, data, inventory and arc handler; it is not the engine's code.
package net.elvolin.state.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elvolin.math.Point;
import net.elvolin.state.item.arc.handler.BaseArcHandler;

import org.json.JSONObject;

public class PlaceableItemInstance extends ItemInstance {
    final long ref;
    final long instanceId;
    Point location;
    String currentState;
    JSONObject userDefinedData;
    private final Map<String, ItemInstance> inventory = new HashMap<String, ItemInstance>();
    private BaseArcHandler arcHandler;
    private final List<IPlaceableItemInstanceStateChangeListener> listeners = new ArrayList<IPlaceableItemInstanceStateChangeListener>();

    public PlaceableItemInstance(long ref, long instanceId, Item itemDef, Point location) {
        super(itemDef);
        this.ref = ref;
        this.instanceId = instanceId;
        this.location = location;
        this.currentState = itemDef == null ? null : itemDef.getProps().optString("defaultState", null);
    }

    public String getCurrentState() {
        return currentState;
    }

    /** A new state tells every state-change listener; the same state again tells none. */
    public void setCurrentState(String state) {
        if (!state.equals(currentState)) {
            currentState = state;

            for (IPlaceableItemInstanceStateChangeListener l : new ArrayList<IPlaceableItemInstanceStateChangeListener>(listeners)) {
                l.stateChanged(this);
            }
        }
    }

    public void addStateChangeListener(IPlaceableItemInstanceStateChangeListener l) {
        listeners.add(l);
    }

    public JSONObject getCurrentStateDefinition() {
        return getItemDef().getProps().getJSONObject("states").getJSONObject(currentState);
    }

    public JSONObject getUserDefinedData() {
        return userDefinedData;
    }

    public void setUserDefinedData(JSONObject o) {
        this.userDefinedData = o;
    }

    public void setLocation(Point p) {
        this.location = p;
    }

    public Point getLocation() {
        return location;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setInventoryItem(int slotIndex, int slotType, ItemInstance item) {
        inventory.put(slotIndex + ":" + slotType, item);
    }

    public ItemInstance getInventoryItem(int slotIndex, int slotType) {
        return inventory.get(slotIndex + ":" + slotType);
    }

    public void setArcHandler(BaseArcHandler arcHandler) {
        this.arcHandler = arcHandler;
    }

    public BaseArcHandler getArcHandler() {
        return arcHandler;
    }

    public JSONObject getSusceptible() {
        return getItemDef().getProps().optJSONObject("susceptible");
    }
}
