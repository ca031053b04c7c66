/*
 * Modifier that changes stamina by a computed amount each time its interval elapses, like the
 * health version but without the school check. update accumulates deltas; at the interval it
 * derives the amount, negates it for STAMINA_LOSE and passes it through getRestorativeAmount to
 * modifyStamina.
 */
package net.elvolin.world.defaults.character.modifier;

import java.io.ByteArrayOutputStream;

import net.elvolin.io.EnhancedDataOutputStream;
import net.elvolin.state.character.modifier.BaseModifier;
import net.elvolin.state.character.stats.ICharacterStats;

import org.json.JSONObject;

public class StaminaOverTimeModifier extends BaseModifier {
	public static final int STAMINA_LOSE        = 0;
	public static final int STAMINA_GAIN        = 1;

	public static final int VALUE_PERCENTAGE    = 0;
	public static final int VALUE_RAW           = 1;

	private int     mode;
	private int     valueMode;

	private double  value;
	private long    interval;
	private int     changeAmount;

	private long    elapsedTime    = 0l;

	public StaminaOverTimeModifier(ICharacterStats characterStats, JSONObject props, boolean isNew) {
		super(characterStats, props, isNew);

		// A missing key leaves the remaining fields at 0, and mode 0 is STAMINA_LOSE.
		try {
			this.mode          = getProps().getInt("mode");
			this.valueMode     = getProps().getInt("valueMode");
			this.value         = getProps().getDouble("value");
			this.interval      = getProps().getLong("interval");
		}catch(Exception e) {

		}
	}

	@Override
	public void update(long delta) {
		super.update(delta);

	    this.elapsedTime += delta;

		if(this.elapsedTime >= this.interval) {
			// Overshoot past the interval is discarded, not carried into the next tick.
			this.elapsedTime = 0l;

			if(this.valueMode == VALUE_PERCENTAGE) {
				this.changeAmount = (int)Math.ceil(this.value * getCharacterStats().getMaximumStamina());
			}else if(this.valueMode == VALUE_RAW) {
				// Raw example: value 2.2 rounds up to 3, or -3 when losing. Ceil of a negative
				// value rounds toward zero, so -2.7 gives -2.
				this.changeAmount = (int)Math.ceil(this.value);
			}

			if(this.mode == STAMINA_LOSE) {
				this.changeAmount = -this.changeAmount;
			}

			int amount = getCharacterStats().getRestorativeAmount(changeAmount, 11, this);

			getCharacterStats().modifyStamina(amount,11,this);
		}
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject props = super.toJSONObject();

		props.put("mode", this.mode);
		props.put("valueMode",this.valueMode);
		props.put("value", this.value);
		props.put("interval", this.interval);

		return props;
	}

	@Override
	public byte[] toBytes() {
		EnhancedDataOutputStream  out = null;

		try {
			ByteArrayOutputStream     baos = new ByteArrayOutputStream();

			out = new EnhancedDataOutputStream(baos);

			out.write(super.toBytes());
			// The interval is written as a double although it is held as a long.
			out.writeByte(this.mode);
			out.writeByte(this.valueMode);
			out.writeDouble(this.value);
			out.writeDouble(this.interval);

			return baos.toByteArray();
		}catch(Exception ioex) {
			return null;
		}finally {
			try { out.close();               }catch(Exception ioex) {   }
		}
	}
}
