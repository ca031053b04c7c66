/*
 * Sends a character's faction standing change to every active player character in that character's
 * instance. handle writes an identity block and the faction id, alteration and standing into an
 * internal response, then wraps those bytes in the outgoing response and sends it on each player's
 * connection. getCommandLength reads the internal response, so handle must run first.
 */
package net.elvolin.world.defaults.character;

import java.util.List;

import net.elvolin.command.Command;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.IServerInvokedCommand;
import net.elvolin.state.State;
import net.elvolin.state.character.Character;
import net.elvolin.state.character.NonPlayerCharacter;
import net.elvolin.state.character.PlayerCharacter;

import org.json.JSONObject;

public class DefaultCharacterStatAlterFactionStandingCommand extends Command implements IServerInvokedCommand {
	protected Response iRes;

	@Override
	public String getCommandId() {
		return "CORE.COMMAND.CHARACTER.STAT.ALTER.FACTION.STANDING";
	}

	@Override
	public String getName() {
		return "Character stat alter faction standing";
	}

	@Override
	public String getDescription() {
		return "Handles a character's faction standing alteration notification.";
	}

	@Override
	public boolean hasClientSide() {
		return true;
	}

	@Override
	public int getCommandLength() {
		return iRes.length();
	}

	@Override
	public void handle(CommandProperties properties) {
		Character c = properties.getCharacter("character");
		long factionId = properties.getLong("factionId");
		int alteration = properties.getInt("factionAlteration");
		int standing = properties.getInt("factionStanding");

		List<PlayerCharacter> toNotify = State.instance().listActiveCharactersInInstance(c.getInstanceId());

		iRes = this.initializeInternalResponse();

		// Identity block: byte 0 then the NPC id as a double, or byte 1 then the name; any other
		// character type writes no identity block.
		if(c instanceof NonPlayerCharacter) {
			iRes.out.write(0);
			iRes.out.writeDouble(((NonPlayerCharacter)c).getNpcId());
		}else if(c instanceof PlayerCharacter) {
			iRes.out.write(1);
			iRes.out.writeUTF(c.getName());

			// Player characters also report the change as a metric, and an exception there is
			// ignored so the broadcast still happens.
			try {
				JSONObject params = new JSONObject();

				params.put("factionId", String.valueOf(factionId));
				params.put("alteration", alteration);
				params.put("standing", standing);

				((PlayerCharacter)c).getMetricsManager().handleMetricUpdate("CORE.METRIC.FACTION.STANDING.ALTERED", params);
			}catch(Exception e) {

			}
		}

		iRes.out.writeDouble(factionId);
		iRes.out.writeInt(alteration);
		iRes.out.writeInt(standing);

		Response res = this.initializeResponse();

		res.out.write(iRes.bytes());

		// A null list sends nothing, though the payload has already been built.
		if(toNotify != null) {
			for(PlayerCharacter pc : toNotify) {
				pc.getAccount().getConnection().sendMessage(res.bytes(),0,res.bytes().length);
			}
		}
	}

	@Override
	public void handle(CommandRequest commandRequest) { }

}
