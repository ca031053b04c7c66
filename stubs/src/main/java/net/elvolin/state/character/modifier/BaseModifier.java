// Stand-in for the engine's BaseModifier: a timed modifier read from its props (id, school, dispellable, duration in ms, elapsed); it is not the engine's code.
package net.elvolin.state.character.modifier;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import net.elvolin.state.character.Character;
import net.elvolin.state.character.stats.ICharacterStats;

public class BaseModifier {
    private final ICharacterStats characterStats;
    private JSONObject props;
    private double valueModifier;
    private long elapsed;
    private boolean expired;

    /** Loads props through fromJSONObject before returning. */
    public BaseModifier(ICharacterStats characterStats, JSONObject props, boolean isNew) {
        this.characterStats = characterStats;
        fromJSONObject(props);
    }

    public ICharacterStats getCharacterStats() {
        return characterStats;
    }

    public JSONObject getProps() {
        return props;
    }

    public double getValueModifier() {
        return valueModifier;
    }

    public void setValueModifierWithApplier(double valueModifier, Character applier) {
        this.valueModifier = valueModifier;
    }

    /** Sets the value modifier with the applier again and restarts the duration; true when applied. */
    public boolean reapply(double magnitude, Character killer) {
        setValueModifierWithApplier(magnitude, killer);
        this.elapsed = 0;
        return true;
    }

    public void expire() {
        this.expired = true;
    }

    public boolean expired() {
        return expired;
    }

    /** Counts the elapsed time and calls expire() once it reaches a positive duration. */
    public void update(long delta) {
        long duration = props.optLong("duration");

        elapsed += delta;

        if (!expired && duration > 0 && elapsed >= duration) {
            expire();
        }
    }

    public void fromJSONObject(JSONObject props) {
        this.props = props;
        this.elapsed = props.optLong("elapsed");
    }

    /** The props with the elapsed time. */
    public JSONObject toJSONObject() {
        return new JSONObject(props.toString()).put("elapsed", elapsed);
    }

    /** The id (UTF), then the duration and the elapsed time (longs). */
    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(getId());
            out.writeLong(props.optLong("duration"));
            out.writeLong(elapsed);
        } catch (IOException e) {
            return null;
        }

        return bytes.toByteArray();
    }

    public String getId() {
        return props.optString("id");
    }

    public String getSchool() {
        return props.optString("school", null);
    }

    public boolean isDispellable() {
        return props.optBoolean("dispellable");
    }
}
