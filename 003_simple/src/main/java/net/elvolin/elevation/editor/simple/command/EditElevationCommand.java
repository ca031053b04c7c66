/*
 * A GM-only server command applies a simple elevation edit from the requester's data and pushes
 * the changed terrain chunks to players in the same instance. handleAsGm runs the edit through
 * TerrainElevation and stores the returned chunk ids and the instance id in a CommandProperties.
 * It then calls handle, which builds one message for each active character in that instance. Each
 * message holds only the updated chunks that character can see on its minimap.
 */
package net.elvolin.elevation.editor.simple.command;

import java.util.Iterator;
import java.util.Set;

import net.elvolin.command.Command;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.CommandRequest;
import net.elvolin.command.core.IServerInvokedCommand;
import net.elvolin.command.core.gm.GmOnlyCommand;
import net.elvolin.elevation.editor.simple.TerrainElevation;
import net.elvolin.state.State;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.world.terrain.Terrain;

public class EditElevationCommand extends GmOnlyCommand implements IServerInvokedCommand {
	/**
	 * Inner buffer shared across loop iterations: handle replaces it for each character, and
	 * getCommandLength reports its current length, so that value reflects the last message handle
	 * built.
	 */
	protected Command.Response iRes;

	public String getCommandId() {
		return "CORE.COMMAND.EDIT.ELEVATION.SIMPLE";
	}

	public String getName() {
		return "Edit Elevation (Simple)";
	}

	public String getDescription() {
		return "Make modifications terrain elevation (Editor).";
	}

	public int getCommandLength() {
		return iRes.length();
	}
	
	public void handle(final CommandProperties cp) {
		final Set chunksUpdated;
		
		// Nothing is sent when the key is absent or the edit touched no chunks.
		if((chunksUpdated = (Set)cp.get("chunksUpdated")) == null || chunksUpdated.size() == 0) {
			return;
		}
		
		Command.Response cr;
		
		int sent;
		
		final long instanceId;
		
		for(final Iterator iter = State.instance().listActiveCharactersInInstance(
				(instanceId = cp.getLong("instanceId"))
		).iterator();iter.hasNext();) {
			final PlayerCharacter character = (PlayerCharacter)iter.next();
			
			// A fresh inner buffer for each character keeps one character's chunk data out of the
			// next character's message.
			iRes = this.initializeInternalResponse();
			
			sent = 0;
			
			// bundle every updated chunk this character can see into one message
			for(final Iterator citer = chunksUpdated.iterator();citer.hasNext();) {
				final int chunkId;
				
				// Chunks outside this character's minimap view are neither written nor counted.
				if(!character.isChunkVisibleOnMinimap((chunkId = ((Integer)citer.next()).intValue()))) {
					continue;
				}
				
				sent++;
	
				State.instance().getWorld().getInstance(instanceId).getTerrain().getTerrainChunk(
						chunkId,
						iRes.out
				);
			}
			
			iRes.out.write(Terrain.CHUNK_UPDATE_MODE_NO_PI);
			
			cr = this.initializeResponse();
			
			// Message layout: a zero short, the number of chunks written, then the inner bytes
			// holding chunk data followed by the mode byte.
			cr.out.writeShort(0);
			cr.out.writeShort(sent);
			cr.out.write(iRes.bytes());
			
			// A character who sees none of the chunks still receives a message with a count of
			// zero.
			character.getAccount().getConnection().sendMessage(cr.bytes(),0,cr.length());
		}
	}

	public void handleAsGm(final CommandRequest cr) {
		try {
			final CommandProperties cp;
			
			(cp = new CommandProperties()).set("chunksUpdated",TerrainElevation.updateElevation(cr.getOrigin().getAccount(),cr.getData()));
			
			// The instance id comes from the GM's active character, the same instance the edit was
			// applied to.
			cp.set("instanceId",cr.getOrigin().getAccount().getActiveCharacter().getInstanceId());
			
			this.handle(cp);
		} catch(final Exception e) {
			// failures are silently ignored
		}
	}

	public boolean hasClientSide() {
		return true;
	}
}
