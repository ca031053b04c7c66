// Stand-in for the engine's ServerMod: the facts of one server mod as a host sets them; it is not the engine's code.
package net.elvolin.server.mod;

import java.util.List;

import org.json.JSONObject;

import net.elvolin.util.credit.Credit;

public class ServerMod {
    private final String id;
    private final String name;
    private final String description;
    private final String version;
    private final List<Credit> credits;
    private final JSONObject etc;

    public ServerMod(String id, String name, String description, String version, List<Credit> credits, JSONObject etc) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.version = version;
        this.credits = credits;
        this.etc = etc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public List<Credit> getCredits() {
        return credits;
    }

    public JSONObject getEtc() {
        return etc;
    }
}
