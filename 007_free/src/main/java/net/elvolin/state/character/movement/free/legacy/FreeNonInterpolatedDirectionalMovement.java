/*
 * Moves a character through sub-tile offsets using a 4-bit mask of held directions, so two
 * perpendicular directions combine into a diagonal. Direction codes 1 to 4 set or clear mask bits
 * through setFreeMovementBit, which also clears the opposite direction when one is set. On each
 * tick, handleDirectionalMovement advances a copy of the offset at a fixed rate and moves the
 * character to the neighbouring tile once an offset reaches 1 or -1. It also stops the offset at
 * the tile's halfway line when the tile ahead is impassable. It then queues a
 * CORE.COMMAND.PLAYER.MOVE request whether or not anything changed, and toBytes writes the mask as
 * one byte.
 */
package net.elvolin.state.character.movement.free.legacy;

import java.io.ByteArrayOutputStream;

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

public class FreeNonInterpolatedDirectionalMovement implements IDirectionalMovement{
	private Logger logger = LoggerFactory.getLogger(FreeNonInterpolatedDirectionalMovement.class);
	
	/**
	 * Milliseconds for the offset to change by 1.0 on each moving axis. Character speed plays no
	 * part, so a 27 ms tick always adds 0.2.
	 */
	public static final double FREE_MOVE_TILE_TRAVERSAL_TIME = 135.0;
	
	/**
	 * Each bit stands for one direction, so the mask ranges from 0 to 15. setFreeMovementBit never
	 * leaves north with south, or east with west, both set.
	 */
	public static final int DIRECTION_BIT_NONE = 0b0000;
	public static final int DIRECTION_BIT_NORTH = 0b0001;
	public static final int DIRECTION_BIT_EAST = 0b0010;
	public static final int DIRECTION_BIT_SOUTH = 0b0100;
	public static final int DIRECTION_BIT_WEST = 0b1000;
	
	private net.elvolin.state.character.Character character;
	
	private byte directionBits = DIRECTION_BIT_NONE;
	
	@Override
	public void setCharacter(net.elvolin.state.character.Character character){
		this.character = character;
	}
	
	@Override
	public net.elvolin.state.character.Character getCharacter() {
		return character;
	}
	
	@Override
	public boolean isDirectionallyMoving() {
		if(this.directionBits != DIRECTION_BIT_NONE) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Maps codes 1 north, 2 east, 3 south and 4 west to their bits and sets them. Code 0 passes
	 * DIRECTION_BIT_NONE, which isValidFreeMovementDirection rejects, so it changes nothing; other
	 * codes are ignored.
	 */
	@Override
	public void directionalMovementInitiated(int direction) {
		switch(direction){
		case 0: //none
			setFreeMovementBit(DIRECTION_BIT_NONE, true);
			break;
		case 1: //north
			setFreeMovementBit(DIRECTION_BIT_NORTH, true);
			break;
		case 2: //east
			setFreeMovementBit(DIRECTION_BIT_EAST, true);
			break;
		case 3: //south
			setFreeMovementBit(DIRECTION_BIT_SOUTH, true);
			break;
		case 4: //west
			setFreeMovementBit(DIRECTION_BIT_WEST, true);
			break;
		}
	}

	/**
	 * Clears the bit for the code. Clearing a bit that is not set, or passing code 0 or an unknown
	 * code, leaves the mask unchanged.
	 */
	@Override
	public void directionalMovementCanceled(int direction) {
		switch(direction){
		case 0: //none
			setFreeMovementBit(DIRECTION_BIT_NONE, false);
			break;
		case 1: //north
			setFreeMovementBit(DIRECTION_BIT_NORTH, false);
			break;
		case 2: //east
			setFreeMovementBit(DIRECTION_BIT_EAST, false);
			break;
		case 3: //south
			setFreeMovementBit(DIRECTION_BIT_SOUTH, false);
			break;
		case 4: //west
			setFreeMovementBit(DIRECTION_BIT_WEST, false);
			break;
		}
	}

	@Override
	public void cancelAllDirectionalMovement() {
		this.directionBits = DIRECTION_BIT_NONE;
	}
	
	/**
	 * True only for a single direction constant. Zero and combined masks such as 0b0011 are
	 * rejected.
	 */
	public boolean isValidFreeMovementDirection(int dir){
		return ( (dir == DIRECTION_BIT_NORTH) ||
				 (dir == DIRECTION_BIT_SOUTH) ||
				 (dir == DIRECTION_BIT_EAST) ||
				 (dir == DIRECTION_BIT_WEST) );
	}

	/**
	 * Runs on every call, even with no bit set. In that case the offset stays the same but a move
	 * request is still queued.
	 */
	@Override
	public void handleDirectionalMovement(long elapsedMillis) {
		boolean tileTransitionOccurred=false;
		
		SubTileLocation location = new SubTileLocation(getCharacter().getSubTileLocation());
		
		// The vertical and horizontal bits are read separately, so each axis takes a full step.
		// Example: 27 ms with north and east held changes y by -0.2 and x by +0.2.
		if(((directionBits & DIRECTION_BIT_NORTH) != 0)){
			//North
			location.addY(-elapsedMillis / FREE_MOVE_TILE_TRAVERSAL_TIME);
			
			if(((directionBits & DIRECTION_BIT_WEST) != 0)){
				//West
				location.addX(-elapsedMillis / FREE_MOVE_TILE_TRAVERSAL_TIME);
			}else if(((directionBits & DIRECTION_BIT_EAST) != 0)){
				//East
				location.addX(elapsedMillis / FREE_MOVE_TILE_TRAVERSAL_TIME);
			}
		}else if(((directionBits & DIRECTION_BIT_SOUTH) != 0)){
			//South
			location.addY(elapsedMillis / FREE_MOVE_TILE_TRAVERSAL_TIME);
			
			if(((directionBits & DIRECTION_BIT_WEST) != 0)){
				//West
				location.addX(-elapsedMillis / FREE_MOVE_TILE_TRAVERSAL_TIME);
			}else if(((directionBits & DIRECTION_BIT_EAST) != 0)){
				//East
				location.addX(elapsedMillis / FREE_MOVE_TILE_TRAVERSAL_TIME);
			}
		}else if(((directionBits & DIRECTION_BIT_WEST) != 0)){
			//West
			location.addX(-elapsedMillis / FREE_MOVE_TILE_TRAVERSAL_TIME);
		}else if(((directionBits & DIRECTION_BIT_EAST) != 0)){
			//East
			location.addX(elapsedMillis / FREE_MOVE_TILE_TRAVERSAL_TIME);
		}

		// An offset that reaches 1 or -1 on either axis moves the character to the neighbouring
		// tile, on both axes for a diagonal. Each crossed axis restarts at -0.99 or +0.99.
		if((location.getX() >= 1) ||
			(location.getX() <= -1) ||
			(location.getY() >= 1) ||
			(location.getY() <= -1)){
			// For a diagonal the tile tested is the corner tile. For example, from (5, 5) with x
			// 1.02 and y -1.01 the target is (6, 4), and only that tile's passability is checked.
			Point point = new Point(getCharacter().getLocation());
			
			if(location.getX()<=-1){
				point.addX(-1);
				location.setX(0.99D);
				
				if(location.getY()<=-1){
					point.addY(-1);
					location.setY(0.99D);
				}else if(location.getY()>=1){
					point.addY(1);
					location.setY(-0.99D);
				}
			}else if(location.getX()>=1){
				point.addX(1);
				location.setX(-0.99D);
				
				if(location.getY()<=-1){
					point.addY(-1);
					location.setY(0.99D);
				}else if(location.getY()>=1){
					point.addY(1);
					location.setY(-0.99D);
				}
			}else if(location.getY()<=-1){
				point.addY(-1);
				location.setY(0.99D);
			}else if(location.getY()>=1){
				point.addY(1);
				location.setY(-0.99D);
			}
			
			point.setX(FastMath.wrap(point.getX(), State.instance().getWorld().getInstance(getCharacter().getInstanceId()).getTerrain().getSize()));
			point.setY(FastMath.wrap(point.getY(), State.instance().getWorld().getInstance(getCharacter().getInstanceId()).getTerrain().getSize()));
			
			// A blocked target or a failing check discards both the new location and the new
			// offset, so the character stays where it was and tileTransitionOccurred stays false.
			try{
				if(!State.instance().getWorld().getInstance(getCharacter().getInstanceId()).isTileImpassable(point)){
					tileTransitionOccurred = true;
					getCharacter().setLocation(point);
					getCharacter().setSubTileLocation(location);
				}
			}catch(Exception e){}
		}else{
			// Inside the tile, an offset crossing 0.5 this tick, compared with the stored offset,
			// triggers a look-ahead at the tile being approached. Example: stored x 0.45 and new x
			// 0.52 test the east tile. If that tile is impassable the offset is not written, so
			// the character cannot pass the halfway line toward it.
			if(((getCharacter().getSubTileLocation().getX()<=+0.5)&&(location.getX()>+0.5))||
				((getCharacter().getSubTileLocation().getX()>=-0.5)&&(location.getX()<-0.5))||
				((getCharacter().getSubTileLocation().getY()<=+0.5)&&(location.getY()>+0.5))||
				((getCharacter().getSubTileLocation().getY()>=-0.5)&&(location.getY()<-0.5))){

				Point point = new Point(getCharacter().getLocation());
				
				// The look-ahead tile is chosen the same way as in a crossing: X first, then Y
				// added for a diagonal. Only one tile is tested, which may be a corner tile.
				if((getCharacter().getSubTileLocation().getX()>=-0.5)&&(location.getX()<-0.5)){
					point.addX(-1);
					
					if((getCharacter().getSubTileLocation().getY()>=-0.5)&&(location.getY()<-0.5)){
						point.addY(-1);
					}else if((getCharacter().getSubTileLocation().getY()<=+0.5)&&(location.getY()>+0.5)){
						point.addY(1);
					}
				}else if((getCharacter().getSubTileLocation().getX()<=+0.5)&&(location.getX()>+0.5)){
					point.addX(1);
					
					if((getCharacter().getSubTileLocation().getY()>=-0.5)&&(location.getY()<-0.5)){
						point.addY(-1);
					}else if((getCharacter().getSubTileLocation().getY()<=+0.5)&&(location.getY()>+0.5)){
						point.addY(1);
					}
				}else if((getCharacter().getSubTileLocation().getY()>=-0.5)&&(location.getY()<-0.5)){
					point.addY(-1);
				}else if((getCharacter().getSubTileLocation().getY()<=+0.5)&&(location.getY()>+0.5)){
					point.addY(1);
				}
				
				point.setX(FastMath.wrap(point.getX(), State.instance().getWorld().getInstance(getCharacter().getInstanceId()).getTerrain().getSize()));
				point.setY(FastMath.wrap(point.getY(), State.instance().getWorld().getInstance(getCharacter().getInstanceId()).getTerrain().getSize()));
				
				try{
					if(!State.instance().getWorld().getInstance(getCharacter().getInstanceId()).isTileImpassable(point)){
						getCharacter().setSubTileLocation(location);
					}
				}catch(Exception e){}
			}else{
				getCharacter().setSubTileLocation(location);
			}
		}
		
		// Queued on every tick, with tileTransitionOccurred saying whether the tile changed.
		// Command exceptions are ignored.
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
	
	/**
	 * In a diagonal, north or south wins over east or west. With no bit set the result is 2,
	 * south, not the previous facing.
	 */
	@Override
	public byte findOrientation() {
		//north, south, west, east; south when idle
		if((directionBits & DIRECTION_BIT_NORTH) != 0) return 0;
		if((directionBits & DIRECTION_BIT_SOUTH) != 0) return 2;
		if((directionBits & DIRECTION_BIT_WEST) != 0) return 3;
		if((directionBits & DIRECTION_BIT_EAST) != 0) return 1;
		
		return 2;
	}
	
	/**
	 * Writes the raw mask as one byte from 0 to 15. Logs and returns null if writing fails.
	 */
	public byte[] toBytes(){
		EnhancedDataOutputStream os = null;
		
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			os = new EnhancedDataOutputStream(bos);
			
			os.writeByte(directionBits);
			
			return bos.toByteArray();
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			
			return null;
		}finally{
			try{
				os.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Any bit that is not a single valid direction returns the mask unchanged. Clearing ANDs with
	 * 0xF - bit; for east that is 15 - 2 = 13 = 0b1101. Setting a bit then clears its opposite
	 * through a recursive call with setTrue false, so the call cannot recurse again. With north
	 * held, pressing south leaves only south. Returns the resulting mask.
	 */
	public byte setFreeMovementBit(int bit, boolean setTrue){
		if(isValidFreeMovementDirection(bit)){
			if(setTrue){
				directionBits|=bit;
			}else{
				directionBits&=(0xF  - bit);
			}
			
			if(setTrue && (bit == DIRECTION_BIT_EAST) && (isFreeMovementBitSet(DIRECTION_BIT_WEST))){
				directionBits = setFreeMovementBit(DIRECTION_BIT_WEST,false);
			}else if(setTrue && (bit == DIRECTION_BIT_WEST) && (isFreeMovementBitSet(DIRECTION_BIT_EAST))){
				directionBits = setFreeMovementBit(DIRECTION_BIT_EAST,false);
			}else if(setTrue && (bit == DIRECTION_BIT_NORTH) && (isFreeMovementBitSet(DIRECTION_BIT_SOUTH))){
				directionBits = setFreeMovementBit(DIRECTION_BIT_SOUTH,false);
			}else if(setTrue && (bit == DIRECTION_BIT_SOUTH) && (isFreeMovementBitSet(DIRECTION_BIT_NORTH))){
				directionBits = setFreeMovementBit(DIRECTION_BIT_NORTH,false);
			}
		}
		
		return directionBits;
	}
	
	/**
	 * True when any bit of the argument is set in the mask.
	 */
	private boolean isFreeMovementBitSet(int bit){
		
		if((directionBits&bit) != 0){
			return true;
		}else{
			return false;
		}
	}
}
