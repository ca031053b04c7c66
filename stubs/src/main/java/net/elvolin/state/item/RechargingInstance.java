// Stand-in for the engine's RechargingInstance: it counts the time an item has recharged; it is not the engine's code.
package net.elvolin.state.item;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.elvolin.state.State;

import org.json.JSONObject;

public class RechargingInstance {
    private final Item item;
    private final long recharge;
    private long accumulated;

    public RechargingInstance(Item item, long recharge) {
        this.item = item;
        this.recharge = recharge;
    }

    public RechargingInstance(JSONObject json) {
        this(State.instance().getWorld().getItemDefinitions().getItemDef(json.getString("itemId")), json.getLong("recharge"));
        this.accumulated = json.optLong("accumulated");
    }

    public void updateAccumulatedDelta(long dt) {
        accumulated += dt;
    }

    public boolean isRecharged() {
        return accumulated >= recharge;
    }

    public boolean matches(Item item) {
        return item != null && this.item != null && String.valueOf(this.item.getItemId()).equals(item.getItemId());
    }

    public JSONObject toJSONObject() {
        return new JSONObject().put("itemId", item.getItemId()).put("recharge", recharge).put("accumulated", accumulated);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(item.getItemId());
            out.writeLong(recharge);
            out.writeLong(accumulated);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return bytes.toByteArray();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RechargingInstance && matches(((RechargingInstance) o).item);
    }

    @Override
    public int hashCode() {
        return item == null ? 0 : String.valueOf(item.getItemId()).hashCode();
    }
}
