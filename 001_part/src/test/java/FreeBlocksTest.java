/*
 * Writes a 4x2 tileset of 32-pixel tiles as a classpath resource, runs FreeBlocks.main in a
 * separate class loader, then checks the printed counts and the colour-coded freeBlocks.png it
 * leaves in the working directory. The expected colours mark the blank tile red, the first copy of
 * each repeated tile green, later copies blue and the remaining tiles white.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FreeBlocksTest {
    /**
     * Both colours are fully opaque; A fills tiles 0, 2 and 5 and B fills tiles 6 and 7.
     */
    private static final int A = 0xff804020, B = 0xff2080ff;

    @Test
    void flagsBlankDuplicateAndSourceTilesOfTheTilesetFirstOnTheClasspath(@TempDir Path dir) throws Exception {
        // Row 0: A, blank with colour but alpha 0, A, A with one pixel at alpha 254.
        // Row 1: a single pixel at alpha 1, A, B, B.
        BufferedImage tileset = new BufferedImage(128, 64, BufferedImage.TYPE_INT_ARGB);
        fill(tileset, 0, 0, A);
        // Red at alpha 0 still counts as the one empty tile, so emptiness is judged by alpha
        // rather than by colour.
        fill(tileset, 1, 0, 0x00ff0000);
        fill(tileset, 2, 0, A);
        fill(tileset, 3, 0, A);
        // Pixel (100, 5) lies in tile 3 (100 / 32 = 3); its alpha of 254 alone is what keeps that
        // tile from matching A.
        tileset.setRGB(100, 5, 0xfe804020);
        // Pixel (10, 40) lies in tile 4; an alpha of 1 is enough for that tile not to count as
        // empty.
        tileset.setRGB(10, 40, 0x01000000);
        fill(tileset, 1, 1, A);
        fill(tileset, 2, 1, B);
        fill(tileset, 3, 1, B);
        File png = dir.resolve("net/elvolin/world/clover/tui/Tileset.png").toFile();
        png.getParentFile().mkdirs();
        ImageIO.write(tileset, "png", png);

        // A fresh loader gives fresh static counters and puts this tileset ahead of the blank one.
        URL classes = FreeBlocks.class.getProtectionDomain().getCodeSource().getLocation();
        File out = new File("freeBlocks.png");
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The platform loader as parent cannot see the test classpath, so FreeBlocks is loaded
        // again from classes, and the temporary directory, listed first, supplies the tileset
        // resource.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL(), classes }, ClassLoader.getPlatformClassLoader())) {
            System.setOut(new PrintStream(printed, true));
            // The cast to Object passes the empty array as main's single argument instead of
            // spreading it as varargs.
            loader.loadClass("FreeBlocks").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            System.setOut(stdout);

            String[] lines = printed.toString().split("\\R");
            // Only the first line and the last three of the eleven are checked; each percentage is
            // the count over the 8 tiles, e.g. 3 / 8 = 37.5.
            assertEquals(11, lines.length);
            assertEquals("0/8 (12.5)", lines[0]);
            assertEquals("1 empty blocks (12.5)", lines[8]);
            assertEquals("2 source duplicate blocks (25.0)", lines[9]);
            assertEquals("3 duplicate blocks (37.5)", lines[10]);

            BufferedImage result = ImageIO.read(out);
            int[] expected = { Color.GREEN.getRGB(), Color.RED.getRGB(), Color.BLUE.getRGB(), Color.WHITE.getRGB(),
                    Color.WHITE.getRGB(), Color.BLUE.getRGB(), Color.GREEN.getRGB(), Color.BLUE.getRGB() };
            for (int i = 0; i < 8; i++) {
                // Samples the centre of tile i, at column i % 4 and row i / 4; tile 5 is read at
                // (48, 48).
                assertEquals(expected[i], result.getRGB((i % 4) * 32 + 16, (i / 4) * 32 + 16), "tile " + i);
            }
        } finally {
            // Restores stdout again in case invoke threw before the first restore, and removes the
            // image written to the working directory.
            System.setOut(stdout);
            out.delete();
        }
    }

    private static void fill(BufferedImage img, int tx, int ty, int argb) {
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                img.setRGB(tx * 32 + x, ty * 32 + y, argb);
            }
        }
    }
}
