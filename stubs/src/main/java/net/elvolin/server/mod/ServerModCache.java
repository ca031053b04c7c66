// Stand-in for the engine's ServerModCache: it holds the server mods a host adds to its list; it is not the engine's code.
package net.elvolin.server.mod;

import java.util.ArrayList;
import java.util.List;

public class ServerModCache {
    private final List<ServerMod> serverMods = new ArrayList<ServerMod>();

    public ServerModCache() {
    }

    public void init() {
    }

    public List<ServerMod> listServerMods() {
        return serverMods;
    }
}
