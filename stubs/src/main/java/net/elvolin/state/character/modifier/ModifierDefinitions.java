// Stand-in for the engine's modifier definitions: it holds JSON definitions by id and builds modifiers by their "class"; it is not the engine's code.
package net.elvolin.state.character.modifier;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.elvolin.state.character.stats.ICharacterStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifierDefinitions {
    private final Map<String, JSONObject> defs = new LinkedHashMap<String, JSONObject>();

    public ModifierDefinitions(JSONArray defs) {
        for (int i = 0; defs != null && i < defs.length(); i++) {
            this.defs.put(defs.getJSONObject(i).getString("id"), defs.getJSONObject(i));
        }
    }

    /** A new modifier from the definition's props; an unknown id throws JSONException. */
    public BaseModifier newModifier(ICharacterStats stats, String modifierId) {
        JSONObject def = defs.get(modifierId);

        if (def == null) {
            throw new JSONException("Unknown modifier " + modifierId);
        }

        return make(def.getString("class"), stats, new JSONObject(def.toString()), true);
    }

    /** A modifier restored from saved JSON carrying its "id"; an unknown id gives null. */
    public BaseModifier applyModifier(ICharacterStats stats, JSONObject json, boolean restored) {
        JSONObject def = defs.get(json.optString("id"));

        if (def == null) {
            return null;
        }

        return make(def.getString("class"), stats, json, !restored);
    }

    public JSONObject getModifierDef(String id) {
        return defs.get(id);
    }

    public Collection listModifierDefinitions() {
        return defs.values();
    }

    /** A runtime exception thrown by the modifier's constructor passes through unwrapped. */
    private static BaseModifier make(String className, ICharacterStats stats, JSONObject props, boolean isNew) {
        try {
            return (BaseModifier) ModifierDefinitions.class.getClassLoader().loadClass(className)
                    .getConstructor(ICharacterStats.class, JSONObject.class, boolean.class)
                    .newInstance(stats, props, isNew);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }

            throw new JSONException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new JSONException(e);
        }
    }
}
