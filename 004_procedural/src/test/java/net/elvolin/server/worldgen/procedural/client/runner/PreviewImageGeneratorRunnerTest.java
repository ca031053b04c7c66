/*
 * Tests the preview-image tool in three ways. PreviewImageGeneratorRunner runs in process against
 * a sample world under a temp app dir, and its parsed world id, tileset and images are checked.
 * PreviewImageGenerator is launched as a separate JVM to check its exit codes. handleProcessOutput
 * is fed hand-written lines to check how they are sorted. The Client app dir is global and is
 * cleared after each test.
 */
package net.elvolin.server.worldgen.procedural.client.runner;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.elvolin.client.Client;
import net.elvolin.server.worldgen.procedural.SampleWorld;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PreviewImageGeneratorRunnerTest {
    @TempDir
    Path tmp;

    @AfterEach
    public void resetAppDir() {
        Client.setAppDir("");
    }

    @Test
    public void runnerParsesTheGeneratorsWorldIdTilesetAndImages() throws Exception {
        Path dat = SampleWorld.copyTo(Files.createDirectory(tmp.resolve("dat")));
        // The app dir is the temp folder with a trailing slash, and the sample world sits under it
        // as dat.
        Client.setAppDir(tmp + "/");
        PreviewImageGeneratorRunner runner = new PreviewImageGeneratorRunner("preview",
                new JSONObject("{'world.cfg':{seed:5,'net.elvolin.server.worldgen.procedural.world.size':64}}"));

        runner.run();

        assertTrue(runner.getWorldId().matches("\\d+"), runner.getWorldId());
        assertEquals("Overworld", runner.getTileset().getString("name"));
        assertEquals(Set.of("rawData", "elevation", "biomes", "terrain"), runner.getImages().keySet());
        assertTrue(runner.getImages().getJSONObject("biomes").getString("image").startsWith("data:image/png;base64,"));
        assertEquals("Terrain Layers", runner.getImages().getJSONObject("terrain").getString("name"));
        // The world folder the generator created under dat is gone afterwards, while the sample
        // world's own files remain.
        assertFalse(dat.resolve(runner.getWorldId()).toFile().exists(), "the generator removes the world it made");
        assertTrue(dat.resolve("etc/mods.json").toFile().exists());
    }

    @Test
    public void generatorExitsOneWithoutConfigAndTwoWhenGenerationFails() throws Exception {
        // Without a "config" key the generator exits with the invalid-config code.
        assertEquals(PreviewImageGenerator.EXIT_FAIL_INVALID_CONFIG, generator(new JSONObject().put("appDir", tmp.toString())));

        Path dat = SampleWorld.copyTo(Files.createDirectory(tmp.resolve("dat")));
        // A world size of -4 gets past config parsing but makes generation fail.
        JSONObject config = new JSONObject("{'world.cfg':{seed:5,'net.elvolin.server.worldgen.procedural.world.size':-4}}");

        assertEquals(PreviewImageGenerator.EXIT_FAIL_WORLD_GEN_ERROR, generator(new JSONObject().put("appDir", dat.toString()).put("config", config)));
    }

    private static int generator(JSONObject args) throws Exception {
        // The child uses the test JVM's own java binary and classpath, and the whole JSON is
        // passed as one argument.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                PreviewImageGenerator.class.getName(), args.toString()).redirectErrorStream(true).start();

        // The merged output is drained before waitFor so the child cannot block on a full pipe.
        p.getInputStream().readAllBytes();
        return p.waitFor();
    }

    @Test
    public void outputLinesAreSortedByTheirPrefix() {
        PreviewImageGeneratorRunner runner = new PreviewImageGeneratorRunner("preview", new JSONObject());

        // The name "a|b" survives intact, so the line is split only at the first two bars.
        runner.handleProcessOutput("INFO: :: TERRAIN_IMAGE|k|{\"name\":\"a|b\"}");
        // A line with unparsable JSON adds no image.
        runner.handleProcessOutput("INFO: :: TERRAIN_IMAGE|bad|{");
        // An INFO line without the image marker becomes a log entry with its "INFO: " prefix
        // removed.
        runner.handleProcessOutput("INFO: Establishing political systems.");
        // SEVERE lines are neither images nor log entries.
        runner.handleProcessOutput("SEVERE: ignored");

        assertEquals("a|b", runner.getImages().getJSONObject("k").getString("name"));
        assertFalse(runner.getImages().has("bad"));
        assertEquals("Establishing political systems.", runner.getLogEntries().getString(0));
        // Reading the entries also empties them.
        assertEquals(0, runner.getLogEntries().length(), "entries are drained");
    }
}
