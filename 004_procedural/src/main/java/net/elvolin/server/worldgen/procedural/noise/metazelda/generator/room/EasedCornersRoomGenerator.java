/*
 * Carves rooms like the default generator but leaves the four corner cells of the inset rectangle
 * empty, so rooms get notched corners. Connectors, doors, items and NPCs are inherited unchanged.
 * For location x 0, y 0, size 10 by 10 and padding 2, the filled area is 2..7 on both axes, and
 * cells (2,2), (2,7), (7,2) and (7,7) stay unset.
 */
package net.elvolin.server.worldgen.procedural.noise.metazelda.generator.room;

import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.elvolin.math.Rect;

public class EasedCornersRoomGenerator extends DefaultRoomGenerator {
	@Override
	public void generateRoom(IDungeon dungeon, Room room, Rect location, float[] grid, int gridSize, int padding, int doorWidth) {
		for(int i = location.getPosition().getX() + padding; i < (location.getPosition().getX() + location.getSize().getW() - padding); ++i) {
			for(int j = location.getPosition().getY() + padding; j < (location.getPosition().getY() + location.getSize().getH() - padding); ++j) {
				// Each test pairs the first or last inner column with the first or last inner row,
				// found with the same bounds as the loops.
				if(
					(
						i == (location.getPosition().getX() + padding) &&
						j == (location.getPosition().getY() + padding)
					) ||
					(
						i == (location.getPosition().getX() + padding) &&
						j == (location.getPosition().getY() + location.getSize().getH() - padding - 1)
					) ||
					(
						i == (location.getPosition().getX() + location.getSize().getW() - padding - 1) &&
						j == (location.getPosition().getY() + padding)
					) ||
					(
						i == (location.getPosition().getX() + location.getSize().getW() - padding - 1) &&
						j == (location.getPosition().getY() + location.getSize().getH() - padding - 1)
					)
				) {
					continue;
				}

				grid[j + (i * gridSize)] = 1f;
			}
		}
	}
}
