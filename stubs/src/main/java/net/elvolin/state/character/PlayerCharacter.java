// Stand-in for the engine's PlayerCharacter: a character with an account, metrics, minimap chunks and stored props; it is not the engine's code.
package net.elvolin.state.character;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import net.elvolin.state.Account;
import net.elvolin.state.metric.MetricsManager;

public class PlayerCharacter extends Character {
    private final Account account;
    private final MetricsManager metricsManager = new MetricsManager();
    private final Map<String, Object> props = new HashMap<String, Object>();

    /** def may also hold visibleChunks, the ids of the chunks its minimap shows. */
    public PlayerCharacter(JSONObject def, Account account) {
        super(def);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public boolean isChunkVisibleOnMinimap(int chunkId) {
        JSONArray chunks = def.optJSONArray("visibleChunks");

        for (int i = 0; chunks != null && i < chunks.length(); i++) {
            if (chunks.optInt(i, -1) == chunkId) {
                return true;
            }
        }

        return false;
    }

    public MetricsManager getMetricsManager() {
        return metricsManager;
    }

    public void sendStaminaLackingForActionMessage() {
    }

    /** A prop stored by setProp under its path joined with dots. */
    public Object getProp(String key) {
        return props.get(key);
    }

    public void setProp(String[] path, Object value) {
        props.put(String.join(".", path), value);
    }
}
