// Stand-in for the engine's JSONObjectSerializable: an object that reads and writes itself as JSON; it is not the engine's code.
package net.elvolin.io;

import org.json.JSONObject;

public interface JSONObjectSerializable {
    void fromJSONObject(JSONObject json);

    JSONObject toJSONObject();
}
