/*
 * GM command that saves the four quadrants of the caller's current instance as dungeon tiles
 * through TileBasedDungeonHelper and answers with a boolean.
 */
package net.elvolin.server.worldgen.procedural.command;

import net.elvolin.command.Command;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.gm.GmOnlyCommand;
import net.elvolin.server.worldgen.procedural.instance.tile.TileBasedDungeonHelper;
import net.elvolin.state.State;
import net.elvolin.world.instance.Instance;

public class SaveDungeonTileCommand extends GmOnlyCommand {
	private Command.Response response				= null;
	
	@Override
	public String getCommandId() {
		return "PROCEDURAL.SAVE.DUNGEON.TILE";
	}

	@Override
	public String getName() {
		return "Save a Dungeon Tile";
	}

	@Override
	public String getDescription() {
		return "Saves a dungeon tile for use in procedurally generated tiled dungeons.";
	}

	@Override
	public int getCommandLength() {
		return 0;
	}

	@Override
	public boolean hasClientSide() {
		return true;
	}

	@Override
	public void handleAsGm(CommandRequest request) {
		boolean saved		= false;
		
		// A non-GM gets false and nothing is saved.
		if(State.instance().isGm(request.getOrigin().getAccount().getAccountName())) {
			Instance dungeonEntranceTileInstance	= State.instance().getWorld().getInstance(request.getOrigin().getAccount().getActiveCharacter().getInstanceId());
			
			// Each pass asks for the next free tile index again, and saved ends up holding only
			// the last quadrant's result.
			for(int i=0;i<4;i++) {
				saved							= TileBasedDungeonHelper.saveTile(i, TileBasedDungeonHelper.getNextAvailableTileIndex(), dungeonEntranceTileInstance);
			}
		}
		
		this.response		= initializeInternalResponse();
		
		this.response.out.writeBoolean(saved);
		
		Command.Response outResponse	= initializeResponse();
		
		outResponse.out.write(this.response.bytes());
		
		// The reply goes through the account's connection, with the length taken from the byte
		// array.
		request.getOrigin().getAccount().getConnection().sendMessage(outResponse.bytes(), 0, outResponse.bytes().length);
	}
}
