/*
 * Modifier that adds an amount to one named stat-modifier entry on DefaultCharacterStats while
 * active, and subtracts it on reapply or expiry. Each add or subtract uses value plus value times
 * the value modifier, then notifies the resource-change delegate for that stat. fromJSONObject
 * reads value, valueType and statType from the props, and toBytes appends them after the base
 * bytes.
 */
package net.elvolin.world.defaults.character.modifier;

import java.io.ByteArrayOutputStream;

import net.elvolin.io.EnhancedDataOutputStream;
import net.elvolin.state.character.Character;
import net.elvolin.state.character.modifier.BaseModifier;
import net.elvolin.state.character.stats.ICharacterStats;
import net.elvolin.world.defaults.character.DefaultCharacterStats;

import org.json.JSONObject;

public class CharacterStatModifier extends BaseModifier {
	public static final int	TYPE_PERCENTAGE	= 0;
	public static final int	TYPE_RAW		= 1;

	private double          value;
	private int             valueType;
	private String          statType;

	private DefaultCharacterStats defaultStats;

	public CharacterStatModifier(ICharacterStats characterStats, JSONObject props, boolean isNew) {
		super(characterStats, props, isNew);

		this.defaultStats = (DefaultCharacterStats)characterStats;

		// Only restored modifiers push their amount here; a new one pushes it through
		// setValueModifierWithApplier, which applyModifier calls next. Mode 0 is used on apply and
		// on value-modifier change, mode 1 on reapply and expiry.
		if(!isNew) {
			// Example: value 10 with value modifier 0.5 gives 10 + 5 = 15 added to the statType
			// entry.
			this.defaultStats.updateStatModifier(DefaultCharacterStats.STAT_MODIFIER_MODE_ADD,statType, new Double(value + (value * getValueModifier())));
			this.defaultStats.informResourceChangeDelegate(null, new String[] { statType });
		}
	}

	@Override
	public boolean reapply(double magnitude,Character killer) {
		// Removes the amount computed with the current value modifier before the base reapply
		// runs. The removal has to use the same value modifier the amount was added with, or the
		// entry keeps a remainder.
		this.defaultStats.updateStatModifier(DefaultCharacterStats.STAT_MODIFIER_MODE_SUBTRACT,statType, new Double(value + (value * getValueModifier())));
		this.defaultStats.informResourceChangeDelegate(null, new String[] { statType });

		return super.reapply(magnitude, killer);
	}

	@Override
	public void setValueModifierWithApplier(double valueModifier, Character applier) {
		super.setValueModifierWithApplier(valueModifier, applier);

		// Placed after the super call so the amount is computed from the value modifier as that
		// call leaves it.
		this.defaultStats.updateStatModifier(DefaultCharacterStats.STAT_MODIFIER_MODE_ADD,statType, new Double(value + (value * getValueModifier())));
		this.defaultStats.informResourceChangeDelegate(null, new String[] { statType });
	}

	@Override
	public void expire() {
		super.expire();

		this.defaultStats.updateStatModifier(DefaultCharacterStats.STAT_MODIFIER_MODE_SUBTRACT,statType, new Double(value + (value * getValueModifier())));
		this.defaultStats.informResourceChangeDelegate(null, new String[] { statType });
	}

	@Override
	public void fromJSONObject(JSONObject props) {
		super.fromJSONObject(props);

		this.value     = getProps().getDouble("value");
		this.valueType = getProps().getInt("valueType");
		this.statType  = getProps().getString("statType");
	}

	@Override
	public byte[] toBytes() {
		EnhancedDataOutputStream  out = null;

		try {
			ByteArrayOutputStream     baos = new ByteArrayOutputStream();

			out = new EnhancedDataOutputStream(baos);

			// Byte layout: base bytes, then value as a double, valueType as one byte and statType
			// as UTF; any failure returns null.
			out.write(super.toBytes());
			out.writeDouble(this.value);
			out.writeByte(this.valueType);
			out.writeUTF(this.statType);

			return baos.toByteArray();
		}catch(Exception ioex) {
			return null;
		}finally {
			try { out.close();               }catch(Exception ioex) {   }
		}
	}
}
