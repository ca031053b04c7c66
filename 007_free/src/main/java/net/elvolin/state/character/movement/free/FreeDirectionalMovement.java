/*
 * Moves a character through sub-tile offsets in one of four straight directions, using a list of
 * held directions in which the newest one wins. Input calls add or remove direction codes 1 to 4
 * in pendingDirections. On each tick, handleDirectionalMovement reads the front code and advances
 * a copy of the sub-tile offset at a rate scaled by the character's movement speed. It holds the
 * offset back from impassable neighbours and moves the character to the next tile once an offset
 * reaches 1 or -1. Only a tile change queues a CORE.COMMAND.PLAYER.MOVE request on the game, and
 * toBytes writes the front direction as a single byte.
 */
package net.elvolin.state.character.movement.free;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.elvolin.command.CommandProperties;
import net.elvolin.command.ex.CommandNotSupportedException;
import net.elvolin.command.ex.IsNotServerInvokedCommand;
import net.elvolin.io.EnhancedDataOutputStream;
import net.elvolin.math.Point;
import net.elvolin.math.SubTileLocation;
import net.elvolin.state.State;
import net.elvolin.state.character.movement.IDirectionalMovement;
import net.elvolin.util.FastMath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreeDirectionalMovement implements IDirectionalMovement{
	private Logger logger = LoggerFactory.getLogger(FreeDirectionalMovement.class);
	
	/**
	 * Milliseconds for the offset to change by 1.0 at a movement speed of 1. The step divides by
	 * this value times the speed, so a larger speed value moves more slowly. Example: speed 2 and
	 * a 27 ms tick add 27 / 270 = 0.1.
	 */
	public static final double FREE_MOVE_TILE_TRAVERSAL_TIME = 135.0;
	
	/**
	 * Largest offset allowed toward a neighbour tile that is impassable; on that side the offset
	 * is clamped to plus or minus 0.2.
	 */
	public static final double NEXT_TO_IMPASSABLE_THRESHOLD = 0.2D;
	
	private net.elvolin.state.character.Character character;
	
	/**
	 * Held direction codes with the newest first. Index 0 is the only code that moves the
	 * character and sets its orientation. Each code appears at most once, because initiating a
	 * code removes any earlier copy first.
	 */
	private List pendingDirections = new ArrayList();
	
	@Override
	public void setCharacter(net.elvolin.state.character.Character character){
		this.character = character;
	}
	
	@Override
	public net.elvolin.state.character.Character getCharacter() {
		return character;
	}
	
	/**
	 * True while at least one direction is held.
	 */
	@Override
	public boolean isDirectionallyMoving() {
		if(pendingDirections.size() > 0) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Keeps only codes 1 to 4 and ignores every other value. Pressing a code that is already held
	 * moves it to the front, so with [2, 1] pressing 1 gives [1, 2].
	 */
	@Override
	public void directionalMovementInitiated(int direction) {
		//north, south, east, west
		if(
			direction == 1 ||
			direction == 3 ||
			direction == 2 ||
			direction == 4
		) {
			//put the direction up front, removing it from any other position it might be in
			if(pendingDirections.contains(direction)) directionalMovementCanceled(direction);
			
			pendingDirections.add(0, direction);
		}
	}

	@Override
	public void directionalMovementCanceled(int direction) {
		// Wrapping the code in an Integer selects List.remove(Object), which removes the value
		// itself; remove(int) would treat the code as an index. A code that is not in the list
		// leaves the list unchanged.
		pendingDirections.remove(new Integer(direction));
	}

	@Override
	public void cancelAllDirectionalMovement() {
		pendingDirections.clear();
	}

	/**
	 * Requires setCharacter first and does nothing while no direction is held. It changes a copy
	 * of the offset and writes it back to the character only after the blocking and tile checks.
	 */
	@Override
	public void handleDirectionalMovement(long elapsedMillis) {
		if(isDirectionallyMoving()){
			boolean tileTransitionOccurred=false;
			
			int currentDirection = (int)pendingDirections.get(0);
			
			SubTileLocation location = new SubTileLocation(getCharacter().getSubTileLocation());
			
			// Orientation follows the front direction on every tick before any movement, even when
			// the move is then blocked.
			character.setOrientation(findOrientation(),true);
			
			// Only the front direction moves the character, so movement is never diagonal. North
			// and west subtract from the offset; south and east add to it.
			if(currentDirection == 1){
				//North
				location.addY(-elapsedMillis / (FREE_MOVE_TILE_TRAVERSAL_TIME * getCharacter().getCharacterStats().getMovementSpeed()));
			}else if(currentDirection == 3){
				//South
				location.addY(elapsedMillis / (FREE_MOVE_TILE_TRAVERSAL_TIME * getCharacter().getCharacterStats().getMovementSpeed()));
			}else if(currentDirection == 4){
				//West
				location.addX(-elapsedMillis / (FREE_MOVE_TILE_TRAVERSAL_TIME * getCharacter().getCharacterStats().getMovementSpeed()));
			}else if(currentDirection == 2){
				//East
				location.addX(elapsedMillis / (FREE_MOVE_TILE_TRAVERSAL_TIME * getCharacter().getCharacterStats().getMovementSpeed()));
			}
			
			// Checks one axis per tick, X before Y, and only after the offset passes 0.2 on one
			// side. The neighbour on that side is wrapped by terrain size and then tested for
			// impassability. Example: x 0.35 with the east tile impassable is pulled back to 0.2.
			if(location.getX()>NEXT_TO_IMPASSABLE_THRESHOLD){
				Point locationPoint = new Point(getCharacter().getLocation());
				locationPoint.setX(FastMath.wrap(locationPoint.getX()+1, State.instance().getWorld().getInstance(getCharacter().getInstanceId()).getTerrain().getSize()));
				
				if(State.instance().getWorld().getInstance(getCharacter().getInstanceId()).isTileImpassable(
					locationPoint
				)){
					location.setX(NEXT_TO_IMPASSABLE_THRESHOLD);
				}
			}else if(location.getX()<-NEXT_TO_IMPASSABLE_THRESHOLD) {
				Point locationPoint = new Point(getCharacter().getLocation());
				locationPoint.setX(FastMath.wrap(locationPoint.getX()-1, State.instance().getWorld().getInstance(getCharacter().getInstanceId()).getTerrain().getSize()));
				
				if(State.instance().getWorld().getInstance(getCharacter().getInstanceId()).isTileImpassable(
					locationPoint
				)){
					location.setX(-NEXT_TO_IMPASSABLE_THRESHOLD);
				}
			}else if(location.getY()>NEXT_TO_IMPASSABLE_THRESHOLD) {
				Point locationPoint = new Point(getCharacter().getLocation());
				locationPoint.setY(FastMath.wrap(locationPoint.getY()+1, State.instance().getWorld().getInstance(getCharacter().getInstanceId()).getTerrain().getSize()));
				
				if(State.instance().getWorld().getInstance(getCharacter().getInstanceId()).isTileImpassable(
					locationPoint
				)){
					location.setY(NEXT_TO_IMPASSABLE_THRESHOLD);
				}
			}else if(location.getY()<-NEXT_TO_IMPASSABLE_THRESHOLD) {
				Point locationPoint = new Point(getCharacter().getLocation());
				locationPoint.setY(FastMath.wrap(locationPoint.getY()-1, State.instance().getWorld().getInstance(getCharacter().getInstanceId()).getTerrain().getSize()));
				
				if(State.instance().getWorld().getInstance(getCharacter().getInstanceId()).isTileImpassable(
					locationPoint
				)){
					location.setY(-NEXT_TO_IMPASSABLE_THRESHOLD);
				}
			}
			
			// An offset of 1 or -1 on an axis means the character has entered the neighbouring
			// tile. Only one axis is handled, tested in the order -X, +X, -Y, +Y. The offset
			// restarts at 0.99 on the opposite edge of the new tile.
			if( (location.getX()>=1) ||
				(location.getX()<=-1) ||
				(location.getY()>=1) ||
				(location.getY()<=-1)
			){
				Point point = new Point(getCharacter().getLocation());
				
				if(location.getX()<=-1){
					point.addX(-1);
					location.setX(0.99D);
				}else if(location.getX()>=1){
					point.addX(1);
					location.setX(-0.99D);
				}else if(location.getY()<=-1){
					point.addY(-1);
					location.setY(0.99D);
				}else if(location.getY()>=1){
					point.addY(1);
					location.setY(-0.99D);
				}
				
				point.setX(FastMath.wrap(point.getX(), State.instance().getWorld().getInstance(getCharacter().getInstanceId()).getTerrain().getSize()));
				point.setY(FastMath.wrap(point.getY(), State.instance().getWorld().getInstance(getCharacter().getInstanceId()).getTerrain().getSize()));
				
				// If the target tile is impassable or the check throws, neither location nor
				// offset is written. The character keeps its previous offset for this tick and no
				// transition is reported.
				try{
					if(!State.instance().getWorld().getInstance(getCharacter().getInstanceId()).isTileImpassable(point)){
						tileTransitionOccurred = true;
						getCharacter().setLocation(point);
						getCharacter().setSubTileLocation(location);
					}
				}catch(Exception e){}
			}else{
				getCharacter().setSubTileLocation(location);
			}
			
			// Plain offset changes stay on the character, and only a tile change queues a move
			// request. Both command exceptions are ignored, which drops the request.
			if(tileTransitionOccurred){
				try {
	    			CommandProperties prop = new CommandProperties();
	    			
	    			prop.setCharacter("character", getCharacter());
	    			prop.setPoint("location", getCharacter().getLocation());
	    			prop.setSubTileLocation("subTileLocation", getCharacter().getSubTileLocation());
	    			prop.setBoolean("cancelPath", false);
	    			prop.setBoolean("tileTransitionOccurred", tileTransitionOccurred);
	    			
	    			State.instance().getGame().addIncomingRequest("CORE.COMMAND.PLAYER.MOVE", prop);
	    		} catch (CommandNotSupportedException e) {
	    		} catch (IsNotServerInvokedCommand e) {}
			}
		}
	}
	
	/**
	 * Maps the front direction to an orientation byte: north 0, east 1, south 2, west 3. When no
	 * direction is held it returns the character's current orientation, so the last facing is
	 * kept.
	 */
	@Override
	public byte findOrientation() {
		if(isDirectionallyMoving()){
			//north, south, east, west
			if((int)pendingDirections.get(0) == 1) return 0;
			if((int)pendingDirections.get(0) == 3) return 2;
			if((int)pendingDirections.get(0) == 2) return 1;
			if((int)pendingDirections.get(0) == 4) return 3;
		}
		
		return (byte)character.getOrientation();
	}
	
	/**
	 * Writes one byte: the front code 1 to 4, or 0 when no direction is held. Logs and returns
	 * null if writing fails.
	 */
	public byte[] toBytes(){
		EnhancedDataOutputStream os = null;
		
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			os = new EnhancedDataOutputStream(bos);
			
			if(pendingDirections.size()==0){
				os.writeByte(0);
			}else{
				os.writeByte((int)pendingDirections.get(0));
			}
			
			return bos.toByteArray();
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			
			return null;
		}finally{
			try{
				// Any failure while closing is ignored, including the case where os was never
				// assigned.
				os.close();
			}catch(Exception e){}
		}
	}
}
