// Stand-in for the engine's ModCache: it holds the mods of a JSON array in order; it is not the engine's code.
package net.elvolin.state.mod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ModCache {
    private final List<Mod> mods = new ArrayList<Mod>();

    public ModCache(JSONArray mods) {
        for (int i = 0; mods != null && i < mods.length(); i++) {
            this.mods.add(new Mod(mods.getJSONObject(i)));
        }
    }

    public List<Mod> listMods() {
        return mods;
    }
}
