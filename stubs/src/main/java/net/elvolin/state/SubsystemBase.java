// Stand-in for the engine's SubsystemBase: config objects are JSON files "<namespace>/<name>.json" under FileUtils' base path; it is not the engine's code.
package net.elvolin.state;

import org.json.JSONObject;

import net.elvolin.util.FileUtils;

public abstract class SubsystemBase {
    public SubsystemBase() {
    }

    private String getConfigPath(String name) {
        return getNamespace() + "/" + name + ".json";
    }

    /** The stored config, or an empty object when there is none or it cannot be read. */
    protected JSONObject getConfigObject(String name) {
        try {
            JSONObject config = FileUtils.getJSONObject(getConfigPath(name));

            return config == null ? new JSONObject() : config;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    protected void saveConfigObject(String name, JSONObject obj) {
        try {
            FileUtils.writeJSON(getConfigPath(name), obj, true);
        } catch (Exception e) {
        }
    }

    public abstract String getNamespace();

    protected abstract String[] getDefaultConfigs();

    public abstract JSONObject dumpState();

    public abstract void saveState();

    public String getMD5Hash() {
        return FileUtils.genMD5Hash(dumpState());
    }
}
