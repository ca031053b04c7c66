/*
 * Applies an elevation edit to a rectangle of terrain tiles in the editing account's active
 * instance and reports which chunks it touched. The stream overload turns screen-relative packet
 * values into world coordinates, and both smaller overloads pass into the rectangle version. That
 * version writes the elevations first, then recomputes impassability for chunks around the area.
 * It returns their ids in a TreeSet, so each id appears once, in ascending order.
 */
package net.elvolin.elevation.editor.simple;

import java.util.Set;
import java.util.TreeSet;

import net.elvolin.io.EnhancedDataInputStream;
import net.elvolin.state.Account;
import net.elvolin.state.State;
import net.elvolin.util.FastMath;
import net.elvolin.world.terrain.Chunk;
import net.elvolin.world.terrain.Terrain;

public class TerrainElevation {
	public static Set updateElevation(final Account account, final EnhancedDataInputStream stream) {
		// Elevation comes first in the stream. Java evaluates the remaining arguments left to
		// right, so they are read as short x offset, short y offset, byte width, byte height.
		final byte elevation = stream.readByte();

		return
				updateElevation(
						account,
						account.getEditingLocation().getX() - (account.getScreenW() / 2) + stream.readShort(),
						account.getEditingLocation().getY() - (account.getScreenH() / 2) + stream.readShort(),
						stream.readByte(),
						stream.readByte(),
						elevation
				)
		;
	}
	
	/**
	 * Single-tile edit, handled as a 1 by 1 rectangle.
	 */
	public static Set updateElevation(final Account account, final int x, final int y, final byte elevation) {
		return updateElevation(account, x, y, 1, 1, elevation);
	}

	public static Set updateElevation(final Account account, final int x, final int y, final int w, final int h, final byte elevation) {
		final Terrain terrain = State.instance().getWorld().getInstance(
				account.getActiveCharacter().getInstanceId()
		).getTerrain();

		final Set set = new TreeSet();

		// only tiles exactly one step above or below the target elevation are changed
		for(int j = y; j < y + h; j++) {
			for(int i = x; i < x + w; i++) {
				// Both coordinates pass through FastMath.wrap with the terrain size, and x is the
				// major index: for size 64, wrapped coordinates (1, 2) give 1*64+2 = 66.
				final int index = FastMath.wrap(i, terrain.getSize()) * terrain.getSize() + FastMath.wrap(j, terrain.getSize());

				// With target 5, tiles at 4 or 6 become 5, while tiles at 3, 5 or 7 stay
				// unchanged.
				if(terrain.getElevationData()[index] == elevation - 1 || terrain.getElevationData()[index] == elevation + 1) {
					terrain.setElevationData(index, elevation);
				}
			}
		}

		// refresh impassability of the chunks around the edited area and collect their ids
		for(int j = y - 1; j < y + h + 3; j++) {
			for(int i = x - 1; i < x + w + 1; i++) {
				final Chunk chunk;

				(chunk = terrain.getChunkForCoord(i, j)).recomputeImpassabilityFlags();

				// Many visited coordinates can fall in the same chunk, so the TreeSet keeps each
				// id only once.
				set.add(chunk.getId());
			}
		}

		return set;
	}
}
