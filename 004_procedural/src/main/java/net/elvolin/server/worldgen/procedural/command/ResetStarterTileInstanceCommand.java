/*
 * GM console command proc.reset.st (alias proc.rst) that clears the dungeon starter tile instance
 * of the caller's active character. It queues removal of every placeable item in the chosen area
 * except the two gate types. It then lowers the elevation of inner cells to zero, excavates their
 * terrain layers and queues one terrain edit for all changed chunks. The client gets a boolean
 * saying whether the reset ran.
 */
package net.elvolin.server.worldgen.procedural.command;

import java.util.Set;
import java.util.TreeSet;

import net.elvolin.command.Command;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.console.ConsoleFiredCommand;
import net.elvolin.command.core.console.gm.GmOnlyConsoleFiredCommand;
import net.elvolin.math.Point;
import net.elvolin.math.Rect;
import net.elvolin.state.Account;
import net.elvolin.state.State;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.util.FastMath;
import net.elvolin.world.instance.Instance;
import net.elvolin.world.terrain.Terrain;

import org.json.JSONException;

public class ResetStarterTileInstanceCommand extends GmOnlyConsoleFiredCommand {
	private Command.Response response		= null;
	
	@Override
	public long getCommandCompletionThreshold() {
		return -1;
	}

	@Override
	public String getConsoleOpCodeAlias() {
		return "proc.reset.st";
	}

	@Override
	public String[] getConsoleOpCodeAliases() {
		return new String[] {"proc.rst"};
	}

	@Override
	public ConsoleFiredCommand.ConsoleCommandParameter[] getConsoleCommandParameters() {
		return new ConsoleFiredCommand.ConsoleCommandParameter[] {
			new ConsoleFiredCommand.ConsoleCommandParameter("{index}", "Resets the specified indexed tile in the starter tile instance."),
			new ConsoleFiredCommand.ConsoleCommandParameter("", "Resets the starter tile instance.")
		};
	}
	
	@Override
	public String getCommandId() {
		return "PROCEDURAL.RESET.STARTER.TILE.INSTANCE";
	}

	@Override
	public String getName() {
		return "Reset the starter tile instance";
	}

	@Override
	public String getDescription() {
		return "Resets the starter tile instance.";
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
		Instance starterTileInstance				= State.instance().getWorld().getInstance(request.getOrigin().getAccount().getActiveCharacter().getInstanceId());
		boolean reset								= false;
		
		this.response								= initializeInternalResponse();
		
		try {
			if(State.instance().isGm(request.getOrigin().getAccount().getAccountName()) && starterTileInstance.getInstanceProperties().has("isDungeonStarterTile") && starterTileInstance.getInstanceProperties().getBoolean("isDungeonStarterTile")) {
				int index					= -1;
				
				// An empty or non-numeric argument leaves index at -1, which resets the whole
				// terrain; "proc.rst 2" resets quadrant 2.
				try {
					index					= Integer.parseInt(arguments);
				}
				catch(Exception e) {
				}
				
				// reset stays false for a non-GM or for an instance without a true
				// isDungeonStarterTile flag.
				reset						= resetStarterTile(request.getOrigin().getAccount(), starterTileInstance, index);
			}
		}
		catch(JSONException e) {
		}
		
		this.response.out.writeBoolean(reset);
		
		Command.Response outResponse	= initializeResponse();
		
		outResponse.out.write(this.response.bytes());
		
		request.getOrigin().getConnection().sendMessage(outResponse.bytes(), 0, outResponse.length());
	}

	private static boolean resetStarterTile(Account account, Instance instance, int index) {
		Set updatedChunks							= new TreeSet();
		Point point									= new Point();
		Terrain terrain								= instance.getTerrain();
		short size									= terrain.getSize();
		Rect tileBounds								= new Rect(0, 0, size, size);
		
		// Indexes 0 to 3 pick a 32x32 quadrant by origin: 0 at (0,0), 1 at (32,0), 2 at (0,32), 3
		// at (32,32); any other index returns false before anything changes.
		if(index>=0) {
			tileBounds.getSize().setH(32);
			tileBounds.getSize().setW(32);
			
			switch(index) {
				case 0:
					tileBounds.getPosition().setX(0);
					tileBounds.getPosition().setY(0);
					break;
				case 1:
					tileBounds.getPosition().setX(32);
					tileBounds.getPosition().setY(0);
					break;
				case 2:
					tileBounds.getPosition().setX(0);
					tileBounds.getPosition().setY(32);
					break;
				case 3:
					tileBounds.getPosition().setX(32);
					tileBounds.getPosition().setY(32);
					break;
				default:
					return false;
			}
		}
		
		// Removal goes through queued CORE.COMMAND.REMOVE.PLACEABLE.ITEM requests, so items
		// disappear when the game handles them; a failure on one item is swallowed and the rest
		// are still queued.
		for(PlaceableItemInstance placeableItemInstance:instance.getPlaceableItemCache().listAllItemsInRegion(tileBounds, false)) {
			if(!"DUNGEON.GATE.EAST.WEST".equals(placeableItemInstance.getItemDef().getItemId()) && !"DUNGEON.GATE.NORTH.SOUTH".equals(placeableItemInstance.getItemDef().getItemId())) {
				try {
					CommandProperties params				= new CommandProperties();
					
					params.setPlaceableItemInstance("placeableItemInstance", placeableItemInstance);
					params.setCharacter("playerCharacter", account.getActiveCharacter());
					
					State.instance().getGame().addIncomingRequest("CORE.COMMAND.REMOVE.PLACEABLE.ITEM", params);
				}
				catch(Exception e) {
				}
			}
		}
		
		for(int x=tileBounds.getX();x<tileBounds.getX()+tileBounds.getW();x++) {
			for(int y=tileBounds.getY();y<tileBounds.getY()+tileBounds.getH();y++) {
				// Skips any x or y of 0, 31, 32 or 63, the edge lines of the four quadrants;
				// quadrant 1 (x 32 to 63) edits x 33 to 62 only, giving 30 by 30 cells per
				// quadrant.
				if(x!=0 && x!=31 && x!=32 && x!=63) {
					if(y!=0 && y!=31 && y!=32 && y!=63) {
						terrain.setElevationData(FastMath.pointToIndex(point.set(x, y), size), (byte)0);
						
						try {
							// The TreeSet keeps each chunk once, however many of its cells were
							// excavated.
							updatedChunks.addAll(terrain.updateLayers(account, 4, x, y, Terrain.TERRAIN_EDIT_MODE_EXCAVATE));
						}
						catch(Exception e) {
						}
					}
				}
			}
		}
		
		//	Submits the updated terrain chunks as a terrain edit
		try {
			CommandProperties params				= new CommandProperties();
			
			params.setInstance("instance", instance);
			params.set("chunksUpdated", updatedChunks);
			
			State.instance().getGame().addIncomingRequest("CORE.COMMAND.EDIT.TERRAIN", params);
		}
		catch(Exception e) {
		}
		
		// True once the steps have run through; exceptions from item removal, layer updates or
		// queueing are swallowed and do not change the result.
		return true;
	}
}
