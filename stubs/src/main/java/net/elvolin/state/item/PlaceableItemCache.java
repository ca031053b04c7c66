// Stand-in for the engine's PlaceableItemCache: it holds the placed items of one terrain by reference; it is not the engine's code.
package net.elvolin.state.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.elvolin.math.Point;
import net.elvolin.math.Rect;
import net.elvolin.state.State;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceableItemCache {
    private final Terrain terrain;
    private final Map<Long, PlaceableItemInstance> placeables = new LinkedHashMap<Long, PlaceableItemInstance>();
    private long nextRef = 0;

    public PlaceableItemCache(Terrain t) {
        this.terrain = t;
    }

    public JSONObject toJSONObject() {
        JSONArray list = new JSONArray();

        for (PlaceableItemInstance p : placeables.values()) {
            JSONObject o = new JSONObject();
            o.put("ref", p.ref);
            o.put("itemDef", p.getItemDef() == null ? JSONObject.NULL : p.getItemDef().getItemId());
            o.put("location", p.location == null ? JSONObject.NULL : p.location.toJSONObject());
            o.put("currentState", p.currentState == null ? JSONObject.NULL : p.currentState);
            o.put("userDefinedData", p.userDefinedData == null ? JSONObject.NULL : p.userDefinedData);
            list.put(o);
        }

        return new JSONObject().put("placeables", list);
    }

    public PlaceableItemInstance getPlaceableItemReference(long ref) {
        return placeables.get(ref);
    }

    public PlaceableItemInstance getPlaceableItemReference(Point p) {
        for (PlaceableItemInstance pii : placeables.values()) {
            if (pii.location != null && pii.location.equals(p.getX(), p.getY())) {
                return pii;
            }
        }

        return null;
    }

    public PlaceableItemInstance newPlaceableItemReference(Item item, Point p) {
        PlaceableItemInstance pii = new PlaceableItemInstance(nextRef, terrain == null ? 0 : terrain.getInstanceId(), item, p);
        placeables.put(nextRef++, pii);
        return pii;
    }

    public List<PlaceableItemInstance> listAllItemsInRegion(Rect region, boolean b) {
        List<PlaceableItemInstance> list = new ArrayList<PlaceableItemInstance>();

        for (PlaceableItemInstance pii : placeables.values()) {
            Point l = pii.location;

            if (l != null && l.getX() >= region.getX() && l.getX() < region.getX() + region.getW()
                    && l.getY() >= region.getY() && l.getY() < region.getY() + region.getH()) {
                list.add(pii);
            }
        }

        return list;
    }

    public Collection<PlaceableItemInstance> list() {
        return placeables.values();
    }

    public void processPlaceables(JSONArray defs) {
        processPlaceables(defs, new Point(0, 0));
    }

    public void processPlaceables(JSONArray defs, Point offset) {
        for (int i = 0; i < defs.length(); i++) {
            JSONObject def = defs.getJSONObject(i);
            Point p = new Point(def.getJSONObject("location"));
            p.set(p.getX() + offset.getX(), p.getY() + offset.getY());

            PlaceableItemInstance pii = newPlaceableItemReference(
                    State.instance().getWorld().getItemDefinitions().getItemDef(def.getString("itemDef")), p);

            if (!def.isNull("currentState")) {
                pii.currentState = def.getString("currentState");
            }

            // Each placeable gets its own copy of the definition's data.
            pii.userDefinedData = def.optJSONObject("userDefinedData") == null ? null : new JSONObject(def.getJSONObject("userDefinedData").toString());
        }
    }
}
