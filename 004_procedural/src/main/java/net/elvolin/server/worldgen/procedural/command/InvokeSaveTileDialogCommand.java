/*
 * GM console command proc.savetile (alias proc.st) that tells the client, with one boolean,
 * whether the save tile dialog may open: only when the caller is a GM and the instance of their
 * active character is flagged isDungeonStarterTile.
 */
package net.elvolin.server.worldgen.procedural.command;

import net.elvolin.command.Command;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.console.ConsoleFiredCommand;
import net.elvolin.command.core.console.gm.GmOnlyConsoleFiredCommand;
import net.elvolin.state.State;
import net.elvolin.world.instance.Instance;

import org.json.JSONException;

public class InvokeSaveTileDialogCommand extends GmOnlyConsoleFiredCommand {
	private Command.Response response				= null;
	
	@Override
	public String getConsoleOpCodeAlias() {
		return "proc.savetile";
	}

	@Override
	public String[] getConsoleOpCodeAliases() {
		return new String[] {"proc.st"};
	}

	@Override
	public ConsoleFiredCommand.ConsoleCommandParameter[] getConsoleCommandParameters() {
		return new ConsoleFiredCommand.ConsoleCommandParameter[] {
			new ConsoleFiredCommand.ConsoleCommandParameter("", "Invokes the save tile dialog.")
		};
	}
	
	@Override
	public String getCommandId() {
		return "PROCEDURAL.INVOKE.SAVE.TILE.UI";
	}

	@Override
	public String getName() {
		return "Open the save dungeon tile dialog";
	}

	@Override
	public String getDescription() {
		return "Opens the save dungeon tile dialog.";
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
	public void handleAsGm(CommandRequest request, String arguments) {
		Instance dungeonEntranceTileInstance	= State.instance().getWorld().getInstance(request.getOrigin().getAccount().getActiveCharacter().getInstanceId());
		boolean invoke							= false;
		
		this.response							= initializeInternalResponse();
		
		try {
			// has() is checked first, so a missing flag gives false; a flag that is not a boolean
			// throws JSONException, which also leaves invoke false.
			invoke								= State.instance().isGm(request.getOrigin().getAccount().getAccountName()) && dungeonEntranceTileInstance.getInstanceProperties().has("isDungeonStarterTile") && dungeonEntranceTileInstance.getInstanceProperties().getBoolean("isDungeonStarterTile");
		}
		catch(JSONException e) {
		}
		
		this.response.out.writeBoolean(invoke);
		
		// The boolean is written to the internal response first, and its bytes are then copied
		// into the response sent to the caller's connection.
		Command.Response outResponse			= initializeResponse();
		
		outResponse.out.write(this.response.bytes());
		
		request.getOrigin().getConnection().sendMessage(outResponse.bytes(), 0, outResponse.length());
	}
}
