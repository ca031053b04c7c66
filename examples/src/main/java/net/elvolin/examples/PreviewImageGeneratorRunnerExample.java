/*
 * Copies a world folder into the dat/ folder of a new temporary app directory and points the
 * Client at that directory. It then runs PreviewImageGeneratorRunner with a world.cfg built from
 * the seed and size arguments. Afterwards it prints the world id, the tileset, a short form of
 * each generated image, and whether the world folder is still on disk.
 */
package net.elvolin.examples;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.elvolin.client.Client;
import net.elvolin.server.worldgen.procedural.client.runner.PreviewImageGeneratorRunner;

import org.json.JSONObject;

/** Host for 004_procedural's PreviewImageGeneratorRunner. Args: a world folder (copied as the client's dat/), a seed, a world size. */
public class PreviewImageGeneratorRunnerExample {
    public static void main(String[] args) throws Exception {
        Path appDir = Files.createTempDirectory("preview");
        Path src = new File(args[0]).toPath();
        try (Stream<Path> paths = Files.walk(src)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Files.walk gives each folder before its contents, so every target's parent
                // exists before anything is copied into it. The source root itself relativizes to
                // an empty path and becomes dat/, and folders are copied as empty directories.
                Files.copy(p, appDir.resolve("dat").resolve(src.relativize(p).toString()));
            }
        }
        Client.setAppDir(appDir + "/");

        JSONObject config = new JSONObject().put("world.cfg", new JSONObject()
                .put("seed", args[1])
                .put("net.elvolin.server.worldgen.procedural.world.size", Integer.parseInt(args[2])));
        PreviewImageGeneratorRunner runner = new PreviewImageGeneratorRunner("preview", config);
        runner.run();

        System.out.println("world id: " + runner.getWorldId());
        System.out.println("tileset: " + runner.getTileset());
        for (String key : runner.getImages().keySet()) {
            JSONObject image = runner.getImages().getJSONObject(key);
            String url = image.getString("image");
            // Only the image string up to and including its first comma is printed, plus its
            // length; with no comma, indexOf gives -1 and the prefix is empty.
            System.out.println("image " + key + " (" + image.getString("name") + "): " + url.substring(0, url.indexOf(',') + 1) + " " + url.length() + " chars");
        }
        // Looks for dat/<worldId> under the temporary app directory.
        System.out.println("world folder left behind: " + new File(appDir + "/dat/" + runner.getWorldId()).exists());
    }
}
