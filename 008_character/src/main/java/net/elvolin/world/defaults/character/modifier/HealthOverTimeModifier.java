/*
 * Modifier that changes health by a computed amount each time its interval elapses. update
 * accumulates deltas; at the interval it derives the amount, signs it by mode and school, and
 * passes it through getHealingAmount to modifyHealth. The four settings come from the props and
 * are written back by toJSONObject and toBytes.
 */
package net.elvolin.world.defaults.character.modifier;

import java.io.ByteArrayOutputStream;

import net.elvolin.io.EnhancedDataOutputStream;
import net.elvolin.state.character.modifier.BaseModifier;
import net.elvolin.state.character.stats.ICharacterStats;

import org.json.JSONObject;

public class HealthOverTimeModifier extends BaseModifier {
	public static final int HEALTH_LOSE         = 0;
	public static final int HEALTH_GAIN         = 1;

	public static final int VALUE_PERCENTAGE    = 0;
	public static final int VALUE_RAW           = 1;

	private int     mode;
	private int     valueMode;

	private double  value;
	private long    interval;
	private int     changeAmount;

	private long    elapsedTime    = 0l;

	public HealthOverTimeModifier(ICharacterStats characterStats, JSONObject props, boolean isNew) {
		super(characterStats, props, isNew);

		// If a key is missing, the exception is ignored and the remaining fields stay 0, which for
		// mode means HEALTH_LOSE.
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
			// Resetting drops any overshoot: with interval 1000 and deltas of 600, ticks happen at
			// 1200 and 2400.
			this.elapsedTime = 0l;

			if(this.valueMode == VALUE_PERCENTAGE) {
				// Percentage example: value 0.05 of maximum health 250 is 12.5, rounded up to 13;
				// lose mode then makes it -13.
				this.changeAmount = (int)Math.ceil(this.value * getCharacterStats().getMaximumHealth());
			}else if(this.valueMode == VALUE_RAW) {
				this.changeAmount = (int)Math.ceil(this.value);
			}

			if(this.mode == HEALTH_LOSE) {
				this.changeAmount = -this.changeAmount;
			}

			// LIGHT on an undead character or SHADOW on a living one flips the sign again, so a
			// LIGHT heal hurts the undead and a LIGHT drain heals them.
			if(("LIGHT".equals(this.getSchool()) && getCharacterStats().getCharacter().isUndead())
					||("SHADOW".equals(this.getSchool()) && !getCharacterStats().getCharacter().isUndead())
					) {
				this.changeAmount = -this.changeAmount;
			}

			int amount = getCharacterStats().getHealingAmount(changeAmount, 7, this);

			getCharacterStats().modifyHealth(amount,7,this);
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
