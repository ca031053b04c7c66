// Stand-in for the engine's ServerModCache: it holds the server mods a host adds to its list, or that init() reads from the files serverMods/*.json under FileUtils' base path; it is not the engine's code.
package net.elvolin.server.mod;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elvolin.util.FileUtils;
import net.elvolin.util.credit.Credit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerModCache {
    private final List<ServerMod> serverMods = new ArrayList<ServerMod>();

    public ServerModCache() {
    }

    /** Adds one server mod per file, in name order: {id, name, description, version, credits, etc}. */
    public void init() {
        File[] files = new File(FileUtils.getActualPath("serverMods")).listFiles((d, n) -> n.endsWith(".json"));

        if (files == null) {
            return;
        }

        Arrays.sort(files);

        for (File f : files) {
            JSONObject o = FileUtils.getJSONObject("serverMods/" + f.getName());
            JSONArray c = o.optJSONArray("credits");
            List<Credit> credits = c == null ? null : new ArrayList<Credit>();

            for (int i = 0; c != null && i < c.length(); i++) {
                credits.add(new Credit(c.getJSONObject(i)));
            }

            serverMods.add(new ServerMod(o.optString("id", null), o.optString("name", null), o.optString("description", null),
                    o.optString("version", null), credits, o.optJSONObject("etc", new JSONObject())));
        }
    }

    public List<ServerMod> listServerMods() {
        return serverMods;
    }
}
