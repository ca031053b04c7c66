/*
 * Builds a server-invoked message about a puzzle's lifecycle and sends it to clients. It writes
 * the mode, instance id, room id and puzzle id, then a tail that depends on the mode. That
 * internal payload is wrapped in an outer response, which goes either to one named actor or to
 * every active character in the instance.
 */
package net.elvolin.server.worldgen.procedural.instance.tile.puzzle.command;

import java.util.List;

import net.elvolin.command.Command;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.IServerInvokedCommand;
import net.elvolin.state.State;
import net.elvolin.state.character.PlayerCharacter;

public class PuzzleStateUpdateCommand extends Command implements IServerInvokedCommand {

	public static final int PUZZLE_STATE_MODE_INIT = 0;
	public static final int PUZZLE_STATE_MODE_DESTRUCT = 1;
	public static final int PUZZLE_STATE_MODE_UPDATED = 2;

	/**
	 * Holds the payload built by the latest handle(CommandProperties) call; getCommandLength reads
	 * it, so it is null until that call has run.
	 */
	protected Response iRes;

	@Override
	public String getCommandId() {
		return "PROCEDURAL.PUZZLE.STATE.UPDATE";
	}

	@Override
	public String getName() {
		return "Puzzle State Update";
	}

	@Override
	public String getDescription() {
		return "Allows puzzle state updates to include the client.";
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
	public void handle(CommandRequest request) {}

	@Override
	public void handle(CommandProperties properties) {
		int mode = properties.getInt("mode");
		long instanceId = properties.getLong("instanceId");

		iRes = initializeInternalResponse();

		iRes.out.write(mode);
		iRes.out.writeLong(instanceId);
		iRes.out.writeShort(properties.getShort("roomId"));
		iRes.out.writeUTF(properties.getString("puzzleId"));

		// INIT appends the UI component name and UPDATED appends the state object; DESTRUCT and
		// any other mode add nothing after the puzzle id.
		switch (mode) {
			case PUZZLE_STATE_MODE_INIT:
				iRes.out.writeUTF(properties.getString("uiComponent"));
			break;
			case PUZZLE_STATE_MODE_UPDATED:
				iRes.out.writeJSONObject(properties.getJSONObject("state"));
			break;
			case PUZZLE_STATE_MODE_DESTRUCT:
			break;
		}

		Response res;

		(res = initializeResponse()).out.write(iRes.bytes());

		// When an actor is given, only that player's connection gets the message; otherwise every
		// active character in the instance receives it.
		if (properties.contains("actor")) {
			PlayerCharacter pc = properties.getPlayerCharacter("actor");
			pc.getAccount().getConnection().sendMessage(res.bytes(), 0, res.bytes().length);
		} else {
			List<PlayerCharacter> pcs = State.instance().listActiveCharactersInInstance(instanceId);

			for (PlayerCharacter pc : pcs) {
				pc.getAccount().getConnection().sendMessage(res.bytes(), 0, res.bytes().length);
			}
		}
	}
}
