/*
 * Splits a tileset image into 32-pixel square tiles and writes a same-sized map to freeBlocks.png:
 * fully transparent tiles are painted red, the first tile in row-major order of each
 * pixel-identical group is painted green, its copies blue, and other tiles stay white. The static
 * counters and the FLAGGED list are shared by all methods. A flagged tile is skipped as a
 * comparison target, so each group yields one green tile. Progress and final percentages go to
 * standard output.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class FreeBlocks {
	private static final int DIM = 32;
	private static int EMPTY = 0;
	private static int DUPLICATE = 0;
	private static int SOURCE_DUPLICATE = 0;
	
	
	private static int W = 0;
	private static int H = 0;
	
	private static int WH = 0;

	private static List<int[]> FLAGGED = new ArrayList<>();
	
	public static void main(String[] args) {
		try {
			BufferedImage tileset = ImageIO.read(FreeBlocks.class.getResource("/net/elvolin/world/clover/tui/Tileset.png"));
			
			BufferedImage result = new BufferedImage(tileset.getWidth(), tileset.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D) result.getGraphics();

			int i = 0;
			
			// Integer division drops partial edge tiles; a 100-pixel-wide image gives 3 columns.
			W = tileset.getWidth() / DIM;
			H = tileset.getHeight() / DIM;
			
			WH = W * H;
			
			g2d.setBackground(Color.WHITE);
			
			g2d.clearRect(0, 0, result.getWidth(), result.getHeight());
			
			for(int j = 0 ; j < H ; j ++) {
				for(int k = 0 ; k < W ; k ++) {
					/* Pull out a tile for inspection */
					BufferedImage tile = tileset.getSubimage(k * DIM, j * DIM, DIM, DIM);

					/* Check if the tile is empty */
					if(checkBlank(tile)) {
						flagBlank(k, j, g2d);
						
						/* Check if the tile is duplicated elsewhere */
					} else if(checkDuplicates(tile, tileset, k, j, g2d)) {
						flagSourceDuplicate(k, j, g2d);
					}
					
					// The post-increment prints the old index, but the percentage uses the new
					// value, so the last line reads (WH-1)/WH followed by 100.0.
					System.out.println((i ++) + "/" + WH + " (" + ((double) i / WH) * 100D + ")");
				}
			}
			
			System.out.println(EMPTY + " empty blocks (" + ((double) EMPTY / ((tileset.getWidth() / DIM) * (tileset.getHeight() / DIM))) * 100D + ")");
			System.out.println(SOURCE_DUPLICATE + " source duplicate blocks (" + ((double) SOURCE_DUPLICATE / ((tileset.getWidth() / DIM) * (tileset.getHeight() / DIM))) * 100D + ")");
			System.out.println(DUPLICATE + " duplicate blocks (" + ((double) DUPLICATE / ((tileset.getWidth() / DIM) * (tileset.getHeight() / DIM))) * 100D + ")");
			
			ImageIO.write(result, "png", new File("./freeBlocks.png"));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true if any other tile matches, and flags every match as blue along the way.
	 */
	private static boolean checkDuplicates(BufferedImage sourceTile, BufferedImage tileset, int sx, int sy, Graphics2D g2d) {
		BufferedImage tile;
		
		boolean sourceDuplicate = false;

		for(int y = 0 ; y < H ; y ++) {
			for(int x = 0 ; x < W ; x ++) {
				// Skipping flagged tiles stops a copy that is already blue, or a green source,
				// from being reported again.
				if((x == sx && y == sy) || isFlagged(x,y)) {
					continue;
				}
				
				tile = tileset.getSubimage(x * DIM, y * DIM, DIM, DIM);
				
				// Blank tiles are excluded so that two empty tiles are never counted as
				// duplicates.
				if(checkBlank(tile)) continue;
				
				if(isDuplicate(sourceTile, tile)) {
					sourceDuplicate = true;
					flagDuplicate(x,y,g2d);
				}
			}
		}
		
		return(sourceDuplicate);
	}

	private static boolean isDuplicate(BufferedImage sourceTile, BufferedImage tile) {
		for(int y = 0 ; y < DIM ; y ++) {
			for(int x = 0 ; x < DIM ; x ++) {
				// getRGB returns packed ARGB, so a difference only in alpha also counts as a
				// mismatch.
				if(sourceTile.getRGB(x, y) != tile.getRGB(x, y)) {
					return(false);
				}
			}
		}

		return(true);
	}

	private static void flagSourceDuplicate(int x, int y, Graphics2D g2d) {
		flag(x,y);
		
		g2d.setColor(Color.GREEN);
		g2d.fillRect(x * DIM, y * DIM, DIM, DIM);
		
		SOURCE_DUPLICATE ++;
	}

	private static void flagDuplicate(int x, int y, Graphics2D g2d) {
		flag(x,y);
		
		g2d.setColor(Color.BLUE);
		g2d.fillRect(x * DIM, y * DIM, DIM, DIM);
		
		DUPLICATE ++;
	}

	private static void flagBlank(int x, int y, Graphics2D g2d) {
		flag(x,y);
		
		g2d.setColor(Color.RED);
		g2d.fillRect(x * DIM, y * DIM, DIM, DIM);
		
		EMPTY ++;
	}

	private static boolean checkBlank(BufferedImage tile) {
		for(int y = 0 ; y < DIM ; y ++) {
			for(int x = 0 ; x < DIM ; x ++) {
				// Shifts out the alpha byte; any pixel with non-zero alpha makes the tile
				// non-blank.
				if(((tile.getRGB(x, y) >> 24) & 0x000000ff) > 0) return(false);
			}
		}
		
		return(true);
	}

	private static void flag(int x, int y) {
		FLAGGED.add(new int[] { x, y });
	}
	
	/**
	 * Linear search over every flag so far, so cost grows with the number of flagged tiles.
	 */
	private static boolean isFlagged(int x, int y) {
		for(int[] flagged : FLAGGED) {
			if(flagged[0] == x && flagged[1] == y) return(true);
		}
		
		return(false);
	}
}
