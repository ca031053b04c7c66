package net.elvolin.server.worldgen.procedural.noise.metazelda.generator.room;

import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.Room;
import net.elvolin.math.Rect;

/**
 * Fills the same inset area as DefaultRoomGenerator but skips its four corner cells. A 6x6
 * interior therefore opens 32 cells instead of 36.
 */
public class EasedCornersRoomGenerator extends DefaultRoomGenerator {
	@Override
	public void generateRoom(IDungeon dungeon, Room room, Rect x, float[] grid, int gridSize, int padding, int wallThickness) {
		for(int i = x.getPosition().getX() + padding; i < (x.getPosition().getX() + x.getSize().getW() - padding); ++i) {
			for(int j = x.getPosition().getY() + padding; j < (x.getPosition().getY() + x.getSize().getH() - padding); ++j) {
				if(
					(
						i == (x.getPosition().getX() + padding) &&
						j == (x.getPosition().getY() + padding)
					) ||
					(
						i == (x.getPosition().getX() + padding) &&
						j == (x.getPosition().getY() + x.getSize().getH() - padding - 1)
					) ||
					(
						i == (x.getPosition().getX() + x.getSize().getW() - padding - 1) &&
						j == (x.getPosition().getY() + padding)
					) ||
					(
						i == (x.getPosition().getX() + x.getSize().getW() - padding - 1) &&
						j == (x.getPosition().getY() + x.getSize().getH() - padding - 1)
					)
				) {
					continue;
				}

				grid[j + (i * gridSize)] = 1f;
			}
		}
	}
}
