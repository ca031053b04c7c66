// Stand-in for the engine's Tileset: it holds the tileset JSON and its layer presets; it is not the engine's code.
package net.elvolin.world.terrain;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tileset {
    private final JSONObject json;
    private final short s;

    public Tileset(JSONObject json, short s) {
        this.json = json;
        this.s = s;
    }

    public JSONObject getTilesetInfo() {
        return json;
    }

    /** "layersPresets" maps a preset name to an object with a "layers" array. */
    public JSONObject getLayersPreset(String preset) {
        return json.getJSONObject("layersPresets").getJSONObject(preset);
    }

    public JSONArray getLayers(String preset) {
        return getLayersPreset(preset).getJSONArray("layers");
    }
}
