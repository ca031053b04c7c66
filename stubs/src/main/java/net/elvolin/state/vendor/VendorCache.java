// Stand-in for the engine's VendorCache: it holds the vendor cache it is built from; it is not the engine's code.
package net.elvolin.state.vendor;

import org.json.JSONObject;

public class VendorCache {
    private final JSONObject json;

    public VendorCache(JSONObject json) {
        this.json = json;
    }
}
