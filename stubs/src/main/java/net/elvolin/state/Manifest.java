// Stand-in for the engine's Manifest: asset entries by type and id, read from JSON; it is not the engine's code.
package net.elvolin.state;

import org.json.JSONObject;

public class Manifest {
    private final JSONObject json;

    public Manifest(JSONObject json) {
        this.json = json;
    }

    /** The entry json[type][id], or null when absent. */
    public String getManifestEntry(String type, String id) {
        JSONObject entries = json.optJSONObject(type);

        return entries == null ? null : entries.optString(id, null);
    }
}
