/*
 * Subsystem that loads the stats configuration object and names the stats implementation class to
 * use. The constructor reads the single default config, whose characterStats entry names that
 * class. dumpState returns a copy made by reparsing the definition's JSON text, saveState writes
 * the same object back under the same config name, and getMD5Hash hashes it.
 */
package net.elvolin.world.defaults.character;

import net.elvolin.state.SubsystemBase;
import net.elvolin.state.character.stats.ICharacterStatsSystem;
import net.elvolin.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultCharacterStatsSystem extends SubsystemBase implements ICharacterStatsSystem {
	private static final String[] DEFAULT_CONFIGS = {
	    "stats"
	};

	private String characterStatsImpl;
	private JSONObject characterStatsDefinition;

	public DefaultCharacterStatsSystem() {
		super();

		characterStatsDefinition = getConfigObject(DEFAULT_CONFIGS[0]);

		// A missing characterStats key falls back to DefaultCharacterStats in this package.
		try {
			characterStatsImpl = characterStatsDefinition.getString("characterStats");
		}catch(JSONException jex) {
			characterStatsImpl = "net.elvolin.world.defaults.character.DefaultCharacterStats";
		}
	}

	@Override
	public String getCharacterStatsImpl() {
		return characterStatsImpl;
	}

	public JSONObject getCharacterStatsDefinition() {
		return characterStatsDefinition;
	}

	@Override
	public String getNamespace() {
		return "net.elvolin.world.defaults.character";
	}

	@Override
	protected String[] getDefaultConfigs() {
		return DEFAULT_CONFIGS;
	}

	@Override
	public JSONObject dumpState() {
		try {
	        return new JSONObject(characterStatsDefinition.toString());
        }catch(JSONException e) {
	        return null;
        }
	}

	@Override
	public void saveState() {
		saveConfigObject(DEFAULT_CONFIGS[0], characterStatsDefinition);
	}

	@Override
	public String getMD5Hash() {
		return FileUtils.genMD5Hash(getCharacterStatsDefinition());
	}
}
