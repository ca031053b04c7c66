// Stand-in for the engine's VendorDefinitions: it holds the vendor definitions it is built from; it is not the engine's code.
package net.elvolin.state.vendor;

import org.json.JSONArray;

public class VendorDefinitions {
    private final JSONArray json;

    public VendorDefinitions(JSONArray json) {
        this.json = json;
    }
}
