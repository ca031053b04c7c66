/*
 * Recursively copies ../examples/world, relative to the working directory, into dest while keeping
 * the relative paths. It returns dest so callers can chain it. Files.walk yields each folder
 * before its contents, so copying a folder creates it empty before its files arrive.
 */
package net.elvolin.server.worldgen.procedural;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/** Copies the sample world examples/world into a folder, as the README commands do. */
public class SampleWorld {
    public static Path copyTo(Path dest) {
        Path src = Paths.get("../examples/world");

        try (Stream<Path> paths = Files.walk(src)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path d = dest.resolve(src.relativize(p).toString());

                // dest itself already exists, so the isDirectory check skips the root instead of
                // letting Files.copy fail on it.
                if (!Files.isDirectory(d)) {
                    Files.copy(p, d);
                }
            }
        } catch (IOException e) {
            // The IOException is wrapped as UncheckedIOException so callers need no throws clause.
            throw new UncheckedIOException(e);
        }

        return dest;
    }
}
