/*
 * Sends the current value of one stat modifier of a character to every active player character in
 * its instance. handle looks the modifier up in the character's DefaultCharacterStats map. It
 * writes the modifier name, an identity block and the value into an internal response, then wraps
 * and sends it. getCommandLength depends on that internal response, so handle must run before it.
 */
package net.elvolin.world.defaults.character;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.elvolin.command.Command;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.IServerInvokedCommand;
import net.elvolin.state.State;
import net.elvolin.state.character.Character;
import net.elvolin.state.character.NonPlayerCharacter;
import net.elvolin.state.character.PlayerCharacter;

public class DefaultCharacterStatModifierChangeCommand extends Command implements IServerInvokedCommand {
	protected Response iRes;

	@Override
	public String getCommandId() {
		return "CORE.COMMAND.CHARACTER.STAT.MODIFIER.CHANGE";
	}

	@Override
	public String getName() {
		return "Character stat modifier change";
	}

	@Override
	public String getDescription() {
		return "Handles a character's stat modifier change notification.";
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
		String modifier = properties.getString("statModifier");
		// The cast requires the character's stats to be DefaultCharacterStats; any other
		// implementation throws ClassCastException here.
		DefaultCharacterStats stats = (DefaultCharacterStats)c.getCharacterStats();
		Object modifierValue = stats.statModifiers.get(modifier);

		List<PlayerCharacter> toNotify = State.instance().listActiveCharactersInInstance(c.getInstanceId());

		iRes = this.initializeInternalResponse();

		iRes.out.writeUTF(modifier);

		if(c instanceof NonPlayerCharacter) {
			iRes.out.write(0);
			iRes.out.writeDouble(((NonPlayerCharacter)c).getNpcId());
		}else if(c instanceof PlayerCharacter) {
			iRes.out.write(1);
			iRes.out.writeUTF(c.getName());
		}

		// Value block: false when the modifier is absent. Otherwise true, followed by a double for
		// a Double or Long value, or for anything else, which is cast to a queue of ids, by a
		// short count and one UTF string per id. For example, a queue holding two ids writes true,
		// 2 and the two strings.
		if(modifierValue == null) {
			iRes.out.writeBoolean(false);
		}else if(modifierValue instanceof Double){
			iRes.out.writeBoolean(true);
			iRes.out.writeDouble((Double)modifierValue);
		}else if(modifierValue instanceof Long) {
			iRes.out.writeBoolean(true);
			iRes.out.writeDouble(((Long)modifierValue).longValue());
		}else {
			@SuppressWarnings("unchecked")
			String[] ids = ((ConcurrentLinkedQueue<String>)modifierValue).toArray(new String[] {});

			iRes.out.writeBoolean(true);
			iRes.out.writeShort(ids.length);

			for(String id : ids) {
				iRes.out.writeUTF(id);
			}
		}

		Response res = this.initializeResponse();

		res.out.write(iRes.bytes());

		if(toNotify != null) {
			for(PlayerCharacter pc : toNotify) {
				pc.getAccount().getConnection().sendMessage(res.bytes(),0,res.bytes().length);
			}
		}
	}

	@Override
	public void handle(CommandRequest commandRequest) { }

}
